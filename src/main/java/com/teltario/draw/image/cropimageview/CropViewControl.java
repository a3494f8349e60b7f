package com.teltario.draw.image.cropimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.teltario.draw.doodleview.DoodleView;
import com.teltario.draw.image.InsertableBitmap;
import com.teltario.draw.model.InsertableObjectBase;
import com.teltario.drawres.utils.FileUtils;

import java.io.IOException;

/**
 * Crops an image on the board: shows a CropImageView with a copy of its bitmap over the image's
 * place, and puts the cropped part in the image's place when finished.
 */
public class CropViewControl {
    /**
     * NONE removes the crop view; FREE and AUTO pick the helper.
     */
    public enum CropMode {
        NONE, FREE, AUTO
    }

    private final Context mContext;
    private final DoodleView mDoodleView;
    private final InsertableBitmap mInsertableBitmap;
    private final Bitmap mBitmap;
    private CropImageView mCropImageView = null;
    private ICropImage mCropImage = null;

    public CropViewControl(Context context, DoodleView doodleView, InsertableBitmap insertableBitmap, Bitmap bitmap) {
        mContext = context;
        mDoodleView = doodleView;
        mInsertableBitmap = insertableBitmap;
        mBitmap = bitmap;
    }

    /**
     * FREE and AUTO show the crop view with that helper; NONE hides it and drops what was chosen.
     */
    public void setCropMode(final CropMode cropMode) {
        if (cropMode == CropMode.NONE) {
            removeCropView();
            return;
        }
        // The view is made and placed only once; later mode changes only swap the helper.
        if (mCropImageView == null) {
            RectF rect = InsertableObjectBase.getTransformedRectF(mInsertableBitmap);
            mCropImageView = new CropImageView(mContext, null);
            // The doodle view's position in the shared parent plus the image's rect on the board
            // puts the crop view right over the image.
            mCropImageView.setX(mDoodleView.getX() + rect.left);
            mCropImageView.setY(mDoodleView.getY() + rect.top);
            ((ViewGroup) mDoodleView.getParent()).addView(mCropImageView,
                    new ViewGroup.LayoutParams(Math.round(rect.width()), Math.round(rect.height())));
            mCropImageView.setBitmap(mBitmap);
        }
        // Setting the listener fires it at once when the view is already laid out. So each mode
        // change makes a fresh helper and drops the region chosen before.
        mCropImageView.setCropInitedListener(new CropImageView.ICropImageViewInited() {
            @Override
            public void onInited(CropImageView view) {
                if (cropMode == CropMode.FREE) {
                    mCropImage = new FreeCropImage(view.getBitmapRenderRect(), view, mContext);
                } else {
                    mCropImage = new AutoCropImage(view.getBitmapRenderRect(), view);
                }
                view.setCropImage(mCropImage);
                view.refresh();
            }
        });
    }

    /**
     * Puts the chosen part in the image's place, where it stood in the image, as one change of
     * the history; then frees the copy.
     */
    public void finishCrop(DoodleView doodleView) {
        // A new ARGB_8888 bitmap starts transparent, so pixels outside the clip stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect region = mCropImage == null ? null : mCropImage.clipImageRegion(canvas);
        if (region != null) {
            // Drawn after the helper clipped the canvas, so only the chosen pixels are copied.
            canvas.drawBitmap(mBitmap, 0, 0, null);
            Bitmap cropped = Bitmap.createBitmap(bitmap, region.left, region.top, region.width(), region.height());
            try {
                InsertableBitmap result = new InsertableBitmap();
                result.setAttachFilePath(FileUtils.copyFromBitmap(cropped));
                // the image is drawn centred on its matrix origin: move the origin to the part's centre
                Matrix matrix = result.getMatrix();
                matrix.set(mInsertableBitmap.getMatrix());
                // Example: a 400x300 bitmap with region (100, 50, 300, 150) has centre (200, 100).
                // Minus (200, 150), that is a shift of (0, -50) in the image's own coordinates,
                // applied before its scale and rotation.
                matrix.preTranslate(region.exactCenterX() - mBitmap.getWidth() / 2f, region.exactCenterY() - mBitmap.getHeight() / 2f);
                doodleView.getModelManager().replaceInsertableObject(mInsertableBitmap, result);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This also runs when nothing was chosen or the file could not be written; the copy is
        // recycled either way.
        releaseResource();
    }

    private void removeCropView() {
        if (mCropImageView != null) {
            ((ViewGroup) mCropImageView.getParent()).removeView(mCropImageView);
            mCropImageView = null;
            mCropImage = null;
        }
    }

    public void releaseResource() {
        removeCropView();
        // The copy must not be used after this.
        mBitmap.recycle();
    }
}
