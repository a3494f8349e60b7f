/*
 * Colour field that renders a hue and brightness gradient into a bitmap when it gets a size, then
 * reports the pixel under the finger for every touch event. Dragging therefore sends a stream of
 * colours.
 */
package com.teltario.draw.drawtoolspicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour field: hue from left to right, from full colour at the top to black at the bottom. A
 * touch picks the colour under the finger.
 */
public class ColorPickerViewCustom extends View {
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private Bitmap mField;
    private OnColorChangedListener mListener;

    public ColorPickerViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A view with no area gets no field, which avoids creating a bitmap of width or height
        // zero.
        if (w == 0 || h == 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Hue runs from 0 at the left edge toward 360 and never reaches it, so with w =
                // 200 a pixel at x = 100 has hue 180. Value falls from 1 on the top row to 1/h on
                // the bottom row.
                pixels[y * w + x] = Color.HSVToColor(new float[]{360f * x / w, 1f, 1f - (float) y / h});
            }
        }
        mField = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mField != null) {
            canvas.drawBitmap(mField, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping keeps a drag that leaves the view on its edge pixels, so it keeps reporting
        // colours.
        int x = Math.max(0, Math.min(getWidth() - 1, (int) event.getX()));
        int y = Math.max(0, Math.min(getHeight() - 1, (int) event.getY()));
        if (mListener != null) {
            mListener.onColorChanged(mField.getPixel(x, y));
        }
        return true;
    }
}
