/*
 * Fits a bitmap into the view, centred and scaled to keep its aspect, and draws the crop helper's
 * outline over it. The bitmap and the layout may arrive in any order: setBitmap,
 * setCropInitedListener and onSizeChanged each clear the inited flag and call checkInited.
 * checkInited computes the render rect once both are there and then tells the listener. Touches go
 * to the crop helper, which works in view coordinates; getViewToBitmapMatrix maps its result into
 * bitmap pixels.
 */
package com.teltario.draw.image.cropimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view, with the outline of the current crop helper, which gets
 * the view's touches.
 */
public class CropImageView extends View {
    public interface ICropImageViewInited {
        void onInited(CropImageView view);
    }

    private Bitmap mBitmap = null;
    private final RectF mBitmapRenderRect = new RectF();
    private ICropImage mCropImage = null;
    private ICropImageViewInited mCropInitedListener = null;
    /**
     * Set only after a listener has been told, so a listener set later still gets called.
     */
    private boolean mInited = false;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mInited = false;
        checkInited();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setCropImage(ICropImage cropImage) {
        mCropImage = cropImage;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * The listener is called once the view is laid out with a bitmap, at once when it already is.
     */
    public void setCropInitedListener(ICropImageViewInited listener) {
        mCropInitedListener = listener;
        mInited = false;
        checkInited();
    }

    /**
     * Where the bitmap is drawn, in view coordinates.
     */
    public RectF getBitmapRenderRect() {
        return mBitmapRenderRect;
    }

    /**
     * Maps view coordinates to bitmap pixels.
     */
    Matrix getViewToBitmapMatrix() {
        Matrix matrix = new Matrix();
        // FILL maps the render rect exactly onto the bitmap's bounds; a bitmap must be set, as
        // mBitmap is dereferenced here.
        matrix.setRectToRect(mBitmapRenderRect, new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), Matrix.ScaleToFit.FILL);
        return matrix;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mInited = false;
        checkInited();
    }

    private void checkInited() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0 || mInited) {
            return;
        }
        // Example: a 1000x600 view and a 400x400 bitmap give scale min(2.5, 1.5) = 1.5, so the
        // bitmap is drawn 600x600 in the rect (200, 0, 800, 600).
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float width = mBitmap.getWidth() * scale;
        float height = mBitmap.getHeight() * scale;
        mBitmapRenderRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        if (mCropInitedListener != null) {
            mInited = true;
            mCropInitedListener.onInited(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, mBitmapRenderRect, null);
        }
        if (mCropImage != null) {
            mCropImage.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCropImage == null) {
            return false;
        }
        mCropImage.onTouchEvent(event);
        // Returning true keeps MOVE and UP coming to this view; the redraw shows the outline the
        // helper just changed.
        invalidate();
        return true;
    }
}
