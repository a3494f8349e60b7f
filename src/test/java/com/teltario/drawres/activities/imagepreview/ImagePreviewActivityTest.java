/*
 * Tests the image preview activity. It shows the image behind its data URI, saves it through a
 * dialog to the Pictures folder, registered in the media store, or to an omlet folder. For editing
 * it starts the graffiti board for a result and finishes with that result as its own. start()
 * idles 300 ms so the image can load, and saveTo() drives one save through the dialog and decodes
 * the single file it expects in the chosen folder.
 */
package com.teltario.drawres.activities.imagepreview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.teltario.drawres.R;
import com.teltario.drawres.activities.graffitiboard.GraffitiBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.teltario.drawres.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {
    private ImagePreviewActivity mActivity;

    private void start(Uri uri) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class).setData(uri);
        mActivity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        idle(300);
    }

    /**
     * Fails unless exactly one file is in the folder after the save, so each folder can be saved
     * to only once per test. The dialog must close and the given success toast must show.
     */
    private Bitmap saveTo(int target, String folder, int toast) throws Exception {
        mActivity.findViewById(R.id.save_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(target).performClick();
        idle(300);
        assertFalse(dialog.isShowing());
        assertEquals(mActivity.getString(toast), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        assertEquals(1, saved.length);
        return BitmapFactory.decodeFile(saved[0].getPath());
    }

    @Test
    public void showsTheImageAndSavesItToTheGalleryOrOmlet() throws Exception {
        // The 50x40 PNG is black only in its left ten columns, so (5,20) is black and (30,20)
        // white in any saved copy; this image is shown at its full width.
        start(Uri.fromFile(png(50, 40, 0, 0, 10, 40)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) mActivity.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
        assertEquals(50, shown.getWidth());

        Bitmap gallery = saveTo(R.id.save_to_gallery, "Pictures", R.string.save_gallery_success);
        assertEquals(Color.BLACK, gallery.getPixel(5, 20));
        assertEquals(Color.WHITE, gallery.getPixel(30, 20));
        // The gallery save registers the file under the media store's external images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(mActivity.getContentResolver()).getInsertStatements().get(0).getUri());

        Bitmap omlet = saveTo(R.id.save_to_omlet, "omlet", R.string.save_omlet_success);
        assertEquals(Color.BLACK, omlet.getPixel(5, 20));
        // Still one insert: the omlet save writes its file without touching the media store.
        assertEquals(1, shadowOf(mActivity.getContentResolver()).getInsertStatements().size());

        mActivity.findViewById(R.id.back_title).performClick();
        assertTrue(mActivity.isFinishing());

        // an image larger than the screen is shown halved until it fits
        start(Uri.fromFile(png(1000, 600, 0, 0, 10, 10)));
        // 1000 px wide is halved twice, 1000 to 500 to 250, before it fits.
        assertEquals(250, ((BitmapDrawable) ((ImageView) mActivity.findViewById(R.id.image_preview)).getDrawable()).getBitmap().getWidth());

        // the gallery's media-store row names the file in its DATA column
        start(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
        // A media-store content URI instead of a file URI must still be decoded into a drawable;
        // the only row inserted in this test is the gallery save's.
        assertNotNull(((ImageView) mActivity.findViewById(R.id.image_preview)).getDrawable());
    }

    @Test
    public void editGoesThroughTheBoardAndPassesItsResultOn() throws Exception {
        Uri uri = Uri.fromFile(png(50, 40, 0, 0, 10, 40));
        start(uri);
        mActivity.findViewById(R.id.edit_image).performClick();
        ShadowActivity.IntentForResult board = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(GraffitiBoardActivity.class.getName(), board.intent.getComponent().getClassName());
        // The board gets the same data URI the preview was opened with.
        assertEquals(uri, board.intent.getData());

        Intent result = new Intent().setData(Uri.parse("file:///sent.png"));
        shadowOf(mActivity).receiveResult(board.intent, Activity.RESULT_OK, result);
        // A RESULT_OK from the board finishes the preview with the same code and the board's data
        // URI.
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertEquals(result.getData(), shadowOf(mActivity).getResultIntent().getData());

        // recreated while the board is open, the preview gets the result before onResume
        ImagePreviewActivity recreated = Robolectric.buildActivity(ImagePreviewActivity.class, mActivity.getIntent()).create().start().get();
        recreated.onActivityResult(ImagePreviewActivity.REQUEST_PREVIEW_EDIT, Activity.RESULT_OK, result);
        assertTrue(recreated.isFinishing());
        assertEquals(result.getData(), shadowOf(recreated).getResultIntent().getData());

        // with no image the board opens at once
        start(null);
        // With no data URI the preview starts the board for a result as soon as it opens.
        assertEquals(GraffitiBoardActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
