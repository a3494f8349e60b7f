package com.teltario.draw.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.teltario.draw.doodleview.IInternalDoodle;
import com.teltario.draw.model.InsertableObjectBase;
import com.teltario.draw.utils.BitmapLoad;
import com.teltario.draw.visual.VisualElementBase;

/**
 * The visual of an inserted image: the file's bitmap, loaded once, centred on the origin of the
 * object's matrix.
 */
public class VisualElementBitmap extends VisualElementBase {
    private Bitmap mBitmap;
    private boolean mLoaded = false;

    public VisualElementBitmap(Context context, IInternalDoodle doodle, InsertableObjectBase obj) {
        super(context, doodle, obj);
        // Loading here gives the object its rect as soon as its visual exists, which the doodle
        // view relies on when objects are added.
        loadBitmap((InsertableBitmap) obj);
    }

    /**
     * Loads the image on the first call and sets the object's rect from its size; a file that
     * can't be read gives null and leaves the object without a rect.
     */
    public Bitmap loadBitmap(InsertableBitmap data) {
        if (!mLoaded) {
            // The flag is set before loading, so a failed load is not retried and later calls
            // return null.
            mLoaded = true;
            BitmapLoad.LoadResult result = BitmapLoad.getInstance(mContext).loadBitmapByPath(data.getAttachFilePath(), BitmapLoad.LoadType.Sampled);
            if (result.successed) {
                mBitmap = result.bitmap;
                // A 200x100 image gets the rect (-100, -50, 100, 50).
                float halfWidth = mBitmap.getWidth() / 2f;
                float halfHeight = mBitmap.getHeight() / 2f;
                data.setInitRectF(new RectF(-halfWidth, -halfHeight, halfWidth, halfHeight));
            }
        }
        return mBitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap != null) {
            // The rect is set whenever mBitmap is, and drawing its top-left corner in the matrix's
            // space centres the image on the matrix origin.
            RectF rect = mInsertableObject.getInitRectF();
            canvas.save();
            canvas.concat(mInsertableObject.getMatrix());
            canvas.drawBitmap(mBitmap, rect.left, rect.top, null);
            canvas.restore();
        }
    }
}
