package com.teltario.draw.model;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * An object of the board's model: its rect in its own coordinates, placed on the board by its
 * matrix.
 */
public abstract class InsertableObjectBase {
    /**
     * Final: callers change an object's placement by editing this matrix in place.
     */
    private final Matrix mMatrix = new Matrix();
    private RectF mInitRectF;

    public Matrix getMatrix() {
        return mMatrix;
    }

    public RectF getInitRectF() {
        return mInitRectF;
    }

    public void setInitRectF(RectF initRectF) {
        mInitRectF = initRectF;
    }

    /**
     * Whether the eraser removes this object's pixels.
     */
    public abstract boolean canErased();

    /**
     * The object's rect on the board, or null while its rect is not known.
     */
    public static RectF getTransformedRectF(InsertableObjectBase obj) {
        // A stroke gets its rect only when the finger lifts.
        if (obj.getInitRectF() == null) {
            return null;
        }
        RectF rectF = new RectF();
        // These are mapped bounds: under rotation they form the rect around the turned corners,
        // larger than the object.
        obj.getMatrix().mapRect(rectF, obj.getInitRectF());
        return rectF;
    }
}
