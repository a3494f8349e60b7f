/*
 * Holds a stroke's brush type, colour, width, alpha and points; the visuals read these to build
 * their paint. Erase strokes are the one type the eraser leaves alone.
 */
package com.teltario.draw.model;

import android.graphics.PointF;

import java.util.List;

/**
 * A finger stroke: a drawing stroke in one of the brush types, or an erase stroke.
 */
public class InsertableObjectStroke extends InsertableObjectBase {
    /**
     * Values 0 to 5 are drawing brushes; 6 marks an erase stroke, which gets its own visual.
     */
    public static final int STROKE_TYPE_SKETCH = 0;
    public static final int STROKE_TYPE_SCRIBBLE = 1;
    public static final int STROKE_TYPE_NORMAL = 2;
    public static final int STROKE_TYPE_MARKPEN = 3;
    public static final int STROKE_TYPE_WRITINGBRUSH = 4;
    public static final int STROKE_TYPE_MARK = 5;
    public static final int STROKE_TYPE_ERASE = 6;

    private final int mStrokeType;
    private final int mColor;
    private final float mStrokeWidth;
    private final int mAlpha;
    private List<PointF> mPoints;

    public InsertableObjectStroke(int strokeType, int color, float strokeWidth, int alpha) {
        mStrokeType = strokeType;
        mColor = color;
        mStrokeWidth = strokeWidth;
        mAlpha = alpha;
    }

    public int getStrokeType() {
        return mStrokeType;
    }

    public int getColor() {
        return mColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getAlpha() {
        return mAlpha;
    }

    /**
     * The list is kept as given; the visual hands in its own copy when the finger lifts.
     */
    public void setPoints(List<PointF> points) {
        mPoints = points;
    }

    @Override
    public boolean canErased() {
        return mStrokeType != STROKE_TYPE_ERASE;
    }
}
