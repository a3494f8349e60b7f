package com.teltario.draw.visual;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.teltario.draw.image.InsertableBitmap;
import com.teltario.draw.model.InsertableObjectBase;

import java.util.List;

/**
 * The stroke layer: a bitmap the size of the doodle view that holds every stroke, drawn in order.
 * Images are not drawn here, so erase strokes clear stroke pixels only.
 */
public class FrameCache {
    private Bitmap mBitmap;
    private Canvas mCanvas;

    public void resize(int width, int height) {
        // Drops all content, so the caller must redraw.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Canvas getCanvas() {
        return mCanvas;
    }

    public void redraw(List<InsertableObjectBase> objects, VisualManager visualManager) {
        // Cleared first, since every stroke is drawn again.
        mBitmap.eraseColor(Color.TRANSPARENT);
        // List order matters: an erase stroke clears only the strokes drawn before it.
        for (InsertableObjectBase obj : objects) {
            if (!(obj instanceof InsertableBitmap)) {
                visualManager.getVisualElement(obj).draw(mCanvas);
            }
        }
    }
}
