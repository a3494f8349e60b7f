/*
 * Crop rectangle for a CropImageView. It scans the view's bitmap for pixels that differ from the
 * top-left one and maps their bounding box into view coordinates. Touches are clamped to the
 * render rect. ACTION_DOWN picks the nearest horizontal and vertical edges, and later events in
 * the drag move only those edges. clipImageRegion maps the rectangle back into bitmap coordinates
 * to clip a canvas.
 */
package com.teltario.draw.image.cropimageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Rect crop: a rectangle that starts as the smallest one holding the image's content, the pixels
 * that differ from the image's background (its top-left pixel); a drag moves its nearest corner.
 */
public class AutoCropImage implements ICropImage {
    /**
     * Touch points are clamped to these bounds, so the rectangle can't be dragged outside them.
     */
    private final RectF mRenderRect;
    private final CropImageView mView;
    // the rectangle in view coordinates
    private final RectF mRect = new RectF();
    private final Paint mPaint = new Paint();
    private boolean mMoveLeft;
    private boolean mMoveTop;

    public AutoCropImage(RectF renderRect, CropImageView view) {
        mRenderRect = renderRect;
        mView = view;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(2);

        Bitmap bitmap = view.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // left and top start past the far edges and right and bottom at 0, so the box is non-empty
        // only if at least one content pixel is found.
        int left = width;
        int top = height;
        int right = 0;
        int bottom = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] != pixels[0]) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    // right and bottom are exclusive: content in columns 20 to 29 and rows 5 to 9
                    // gives (20, 5, 30, 10).
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        // an image of one colour has no content: the rectangle starts as the whole image
        RectF content = left < right ? new RectF(left, top, right, bottom) : new RectF(0, 0, width, height);
        Matrix toView = new Matrix();
        // The view supplies only the view-to-bitmap matrix, so its inverse maps the bitmap box
        // into the view.
        view.getViewToBitmapMatrix().invert(toView);
        toView.mapRect(mRect, content);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(mRenderRect.left, Math.min(mRenderRect.right, event.getX()));
        float y = Math.max(mRenderRect.top, Math.min(mRenderRect.bottom, event.getY()));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The edge choice is made once per gesture: with left 100, right 300 and a touch at
            // 150, the left edge moves for the whole drag.
            mMoveLeft = Math.abs(x - mRect.left) < Math.abs(x - mRect.right);
            mMoveTop = Math.abs(y - mRect.top) < Math.abs(y - mRect.bottom);
        }
        if (mMoveLeft) {
            mRect.left = x;
        } else {
            mRect.right = x;
        }
        if (mMoveTop) {
            mRect.top = y;
        } else {
            mRect.bottom = y;
        }
        // sort swaps edges that have crossed, so left never exceeds right and top never exceeds
        // bottom.
        mRect.sort();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(mRect, mPaint);
    }

    @Override
    public Rect clipImageRegion(Canvas canvas) {
        RectF bounds = new RectF();
        // Back into bitmap coordinates, rounded to whole pixels and limited to the canvas; no
        // overlap means no clip and null.
        mView.getViewToBitmapMatrix().mapRect(bounds, mRect);
        Rect region = new Rect();
        bounds.round(region);
        if (!region.intersect(0, 0, canvas.getWidth(), canvas.getHeight())) {
            return null;
        }
        canvas.clipRect(region);
        return region;
    }
}
