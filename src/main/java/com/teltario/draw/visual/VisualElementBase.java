/*
 * Holds the context, the doodle and the model object for a subclass, which paints that object onto
 * whatever canvas draw is given.
 */
package com.teltario.draw.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.teltario.draw.doodleview.IInternalDoodle;
import com.teltario.draw.model.InsertableObjectBase;

/**
 * Draws one model object.
 */
public abstract class VisualElementBase {
    protected Context mContext;
    protected IInternalDoodle mInternalDoodle;
    /**
     * Subclasses cast this to their own model type.
     */
    protected InsertableObjectBase mInsertableObject;

    public VisualElementBase(Context context, IInternalDoodle doodle, InsertableObjectBase obj) {
        mContext = context;
        mInternalDoodle = doodle;
        mInsertableObject = obj;
    }

    public abstract void draw(Canvas canvas);
}
