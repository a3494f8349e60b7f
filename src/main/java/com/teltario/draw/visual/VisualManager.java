/*
 * Looks up an object's visual in a map and makes one on a miss: a bitmap visual for images, an
 * erase visual for erase strokes and a path visual for any other stroke.
 */
package com.teltario.draw.visual;

import android.content.Context;

import com.teltario.draw.doodleview.IInternalDoodle;
import com.teltario.draw.image.InsertableBitmap;
import com.teltario.draw.image.VisualElementBitmap;
import com.teltario.draw.model.InsertableObjectBase;
import com.teltario.draw.model.InsertableObjectStroke;
import com.teltario.draw.visual.stroke.VisualStrokeErase;
import com.teltario.draw.visual.stroke.VisualStrokePath;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each model object its visual, made on first use and kept, so that undo and redo draw the
 * same object again.
 */
public class VisualManager {
    private final Context mContext;
    private final IInternalDoodle mInternalDoodle;
    private final Map<InsertableObjectBase, VisualElementBase> mVisualElements = new HashMap<InsertableObjectBase, VisualElementBase>();

    public VisualManager(Context context, IInternalDoodle doodle) {
        mContext = context;
        mInternalDoodle = doodle;
    }

    public VisualElementBase getVisualElement(InsertableObjectBase obj) {
        VisualElementBase visualElement = mVisualElements.get(obj);
        if (visualElement == null) {
            if (obj instanceof InsertableBitmap) {
                visualElement = new VisualElementBitmap(mContext, mInternalDoodle, obj);
            } else if (((InsertableObjectStroke) obj).getStrokeType() == InsertableObjectStroke.STROKE_TYPE_ERASE) {
                visualElement = new VisualStrokeErase(mContext, mInternalDoodle, obj);
            } else {
                visualElement = new VisualStrokePath(mContext, mInternalDoodle, obj);
            }
            // Stored against the object, so the next call returns this same visual with the path
            // it holds.
            mVisualElements.put(obj, visualElement);
        }
        return visualElement;
    }
}
