package com.teltario.draw.idrawtoolschanged;

/**
 * The brush: its type (InsertableObjectStroke.STROKE_TYPE_*), colour, width in pixels and alpha.
 */
public class DrawToolAttribute {
    /**
     * The picker never changes an instance: each change makes a new one.
     */
    public int type;
    public int color;
    public float width;
    public int alpha;

    public DrawToolAttribute(int type, int color, float width, int alpha) {
        this.type = type;
        this.color = color;
        this.width = width;
        this.alpha = alpha;
    }
}
