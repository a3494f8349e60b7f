/*
 * Drives the crop activity under Robolectric and checks what it returns. Each test starts it on a
 * generated PNG, a null URI or a URI without a path, and idles the main looper so loading can
 * finish. It then presses done, cancel or back, or traces a lasso on the crop view. The result
 * code comes from the activity's shadow, and on success the cropped image is decoded from the file
 * path in the result intent.
 */
package com.teltario.drawres.activities.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;

import com.teltario.draw.image.cropimageview.CropImageView;
import com.teltario.drawres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.teltario.drawres.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    private CropImageActivity mActivity;

    /**
     * Replaces mActivity on each call, so one test can start several activities in turn. setup()
     * runs create, start and resume, and idle(300) gives the image load seven 50 ms looper steps
     * (t = 0, 50, ..., 300).
     */
    private void start(Uri uri) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).setData(uri);
        mActivity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        idle(300);
    }

    @Test
    public void autoCropGivesTheRectangleOfTheContent() throws Exception {
        // The 100x80 PNG is black from (20,10) to (60,50), so auto crop, selected by default, must
        // return exactly that 40x40 block, black from its first pixel.
        start(Uri.fromFile(png(100, 80, 20, 10, 60, 50)));
        assertTrue(mActivity.findViewById(R.id.auto_crop).isSelected());
        mActivity.findViewById(R.id.edit_done).performClick();
        Bitmap result = resultImage(mActivity);
        assertTrue(shadowOf(mActivity).getResultIntent().getData().getPath().contains("/Pictures/crop/"));
        assertEquals(40, result.getWidth());
        assertEquals(40, result.getHeight());
        assertEquals(Color.BLACK, result.getPixel(0, 0));
    }

    @Test
    public void freeCropGivesTheLassosBoundsWithTheOutsideTransparent() throws Exception {
        start(Uri.fromFile(png(100, 80, 0, 0, 100, 80)));
        mActivity.findViewById(R.id.free_crop).performClick();
        assertFalse(mActivity.findViewById(R.id.auto_crop).isSelected());
        CropImageView view = (CropImageView) mActivity.findViewById(R.id.crop_content);
        RectF r = view.getBitmapRenderRect();
        // Maps image pixels to view coordinates: the render rect's width over the 100-pixel image
        // width. With a 300-wide render rect, image point (10,10) lands at r.left + 30.
        float scale = r.width() / 100;
        // a triangle with its right angle at (10, 10) in the image
        touch(view, r.left + 10 * scale, r.top + 10 * scale, r.left + 90 * scale, r.top + 10 * scale,
                r.left + 10 * scale, r.top + 70 * scale);
        mActivity.findViewById(R.id.edit_done).performClick();
        Bitmap result = resultImage(mActivity);
        // The lasso's corners (10,10), (90,10) and (10,70) bound an 80x60 box, allowed one pixel
        // of slack. Near the right angle the all-black image shows through, while the box's far
        // corner lies beyond the hypotenuse and stays transparent.
        assertEquals(80, result.getWidth(), 1);
        assertEquals(60, result.getHeight(), 1);
        assertEquals(Color.BLACK, result.getPixel(3, 3));
        assertEquals(Color.TRANSPARENT, result.getPixel(result.getWidth() - 3, result.getHeight() - 3));
    }

    @Test
    public void cancelBackOrNoImageGiveCanceled() throws Exception {
        start(Uri.fromFile(png(100, 80, 20, 10, 60, 50)));
        mActivity.findViewById(R.id.edit_cancel).performClick();
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());

        start(Uri.fromFile(png(100, 80, 20, 10, 60, 50)));
        mActivity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());

        // With no data URI the activity finishes by itself, canceled.
        start(null);
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());

        // a URI that gives no file path
        start(Uri.parse("file:photo.png"));
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
    }
}
