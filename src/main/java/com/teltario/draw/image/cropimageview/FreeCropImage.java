/*
 * Builds a closed path from one touch gesture, in view coordinates clamped to the render rect, and
 * draws it as a blue outline. The region counts only after UP closes the path, and DOWN starts
 * over. clipImageRegion maps the path into bitmap pixels, clips the caller's canvas to it and
 * returns its bounds. The caller must draw the bitmap after that call for the clip to apply.
 */
package com.teltario.draw.image.cropimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Free crop: the region is the lasso the finger draws over the image.
 */
public class FreeCropImage implements ICropImage {
    private final RectF mRenderRect;
    private final CropImageView mView;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mHasRegion = false;

    public FreeCropImage(RectF renderRect, CropImageView view, Context context) {
        mRenderRect = renderRect;
        mView = view;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // the lasso stays within the image
        float x = Math.max(mRenderRect.left, Math.min(mRenderRect.right, event.getX()));
        float y = Math.max(mRenderRect.top, Math.min(mRenderRect.bottom, event.getY()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                // Until UP, clipImageRegion returns null, so an unfinished lasso crops nothing.
                mHasRegion = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                mPath.close();
                mHasRegion = true;
                break;
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public Rect clipImageRegion(Canvas canvas) {
        if (!mHasRegion) {
            return null;
        }
        Path path = new Path();
        // Example: a render rect 500 wide at the view's left edge, over a 1000-pixel-wide bitmap,
        // scales by 2, so view x 100 becomes bitmap x 200.
        mPath.transform(mView.getViewToBitmapMatrix(), path);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Rect region = new Rect();
        bounds.roundOut(region);
        // intersect trims the bounds to the bitmap and returns false when they do not overlap it.
        if (region.isEmpty() || !region.intersect(0, 0, canvas.getWidth(), canvas.getHeight())) {
            return null;
        }
        canvas.clipPath(path);
        return region;
    }
}
