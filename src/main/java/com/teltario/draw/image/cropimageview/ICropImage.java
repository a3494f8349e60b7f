package com.teltario.draw.image.cropimageview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * A way of choosing the region of a CropImageView's bitmap to keep.
 */
public interface ICropImage {
    /**
     * Clips the canvas, the size of the bitmap, to the chosen region.
     *
     * @return the region's bounds in bitmap pixels, or null when nothing is chosen
     */
    Rect clipImageRegion(Canvas canvas);

    /**
     * Gets the crop view's touches in view coordinates; the view redraws after each one.
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * Draws the region's outline in view coordinates.
     */
    void draw(Canvas canvas);
}
