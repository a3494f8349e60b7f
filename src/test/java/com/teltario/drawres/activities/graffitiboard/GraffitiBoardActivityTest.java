/*
 * Exercises the graffiti board activity end to end under Robolectric. start() launches it with an
 * optional image URI and string extras, and touch() feeds finger strokes into the DoodleView. Each
 * test then checks the model's object list, which toolbar buttons are enabled, the picker popups
 * and the rendered bitmaps. send() presses the send button and decodes the image the finished
 * activity returned, so it ends the activity. Tests that open with an image idle for a second
 * before touching, giving the background load time to post its result to the main looper.
 */
package com.teltario.drawres.activities.graffitiboard;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.teltario.draw.doodleview.DoodleView;
import com.teltario.draw.model.InsertableObjectBase;
import com.teltario.drawres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import static com.teltario.drawres.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GraffitiBoardActivityTest {
    private GraffitiBoardActivity mActivity;
    private DoodleView mDoodleView;

    /**
     * Extras come as alternating key and value, so ("return_mode", "whole") puts one string extra;
     * an odd count would index past the array. idle(0) still runs one 50 ms looper step.
     */
    private void start(Uri uri, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraffitiBoardActivity.class).setData(uri);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        mActivity = Robolectric.buildActivity(GraffitiBoardActivity.class, intent).setup().get();
        mDoodleView = (DoodleView) mActivity.findViewById(R.id.doodleView);
        idle(0);
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    /**
     * Only valid as a test's last action on the board: resultImage asserts that the activity is
     * finishing with RESULT_OK.
     */
    private Bitmap send() {
        view(R.id.sendView).performClick();
        return resultImage(mActivity);
    }

    private List<InsertableObjectBase> model() {
        return mDoodleView.getModelManager().getInsertableObjectList();
    }

    /**
     * After a toolbar button opens a picker, this is that picker's window, found through the
     * application shadow.
     */
    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void opensWithTheCallersImageAtTheCentre() throws Exception {
        // A leftover file in the temp folder must be gone once the board has started.
        File old = new File(Environment.getExternalStorageDirectory(), "graffiti_temp/old.png");
        old.getParentFile().mkdirs();
        old.createNewFile();
        start(Uri.fromFile(png(40, 40, 0, 0, 40, 40)), "return_mode", "whole");
        assertFalse(old.exists());
        assertEquals(View.VISIBLE, view(R.id.drawActionBarLayout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.selectionActionBarLayout).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        assertFalse(view(R.id.undoView).isEnabled());
        assertFalse(view(R.id.redoView).isEnabled());
        // Right after start, before any looper time passes, nothing is in the model, so undo, redo
        // and send are all disabled.
        assertFalse(view(R.id.sendView).isEnabled());
        assertTrue(model().isEmpty());

        idle(1000);
        // With "whole" the sent image is as wide as the board. The 40x40 black image sits at its
        // centre, so the centre is black, while 25 px to the right, past the image's 20 px
        // half-width, is white.
        assertEquals(mActivity.getString(R.string.start_your_drawing), ShadowToast.getTextOfLatestToast());
        Bitmap sent = send();
        assertEquals(mDoodleView.getWidth(), sent.getWidth());
        assertEquals(Color.BLACK, sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
        assertEquals(Color.WHITE, sent.getPixel(sent.getWidth() / 2 + 25, sent.getHeight() / 2));
    }

    @Test
    public void aMissingImageShowsNothing() throws Exception {
        // An unreadable file still opens the board, and the sent image is white at the centre.
        start(Uri.fromFile(new File("/no/such/image.png")), "mode", "as_background");
        idle(1000);
        Bitmap sent = send();
        assertEquals(Color.WHITE, sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
    }

    @Test
    public void aStrokeIsSentAsOnlyTheDrawnContent() throws Exception {
        start(null);
        touch(mDoodleView, 50, 100, 100, 100, 150, 100);
        assertTrue(view(R.id.sendView).isEnabled());
        Bitmap sent = send();
        // Without a return mode, only the stroke's bounds are sent. The stroke spans x = 50 to
        // 150, 100 px, so its width must land between 100 and 120 and its height between 4 and 20.
        // The top-left corner lies outside the stroke and must be transparent.
        assertTrue(sent.getWidth() > 100 && sent.getWidth() < 120);
        assertTrue(sent.getHeight() > 4 && sent.getHeight() < 20);
        assertEquals(Color.BLACK, sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, sent.getPixel(0, 0));
    }

    @Test
    public void undoAndRedoFollowTheHistory() throws Exception {
        start(null);
        touch(mDoodleView, 50, 100, 150, 100);
        touch(mDoodleView, 50, 200, 150, 200);
        view(R.id.undoView).performClick();
        // Two strokes, one undone: one object is left, and redo becomes possible.
        assertEquals(1, model().size());
        assertTrue(view(R.id.redoView).isEnabled());
        view(R.id.undoView).performClick();
        // The second undo empties the model, which disables undo and send.
        assertFalse(view(R.id.undoView).isEnabled());
        assertFalse(view(R.id.sendView).isEnabled());
        view(R.id.redoView).performClick();
        assertEquals(1, model().size());
        assertTrue(view(R.id.sendView).isEnabled());
        // a new change empties the redo history
        touch(mDoodleView, 50, 300, 150, 300);
        // The undone stroke at y = 200 is gone for good, so (100,200) is transparent, while the
        // new stroke at y = 300 is black at (100,300).
        assertFalse(view(R.id.redoView).isEnabled());
        assertEquals(Color.TRANSPARENT, mDoodleView.newWholeBitmap(false).getPixel(100, 200));
        assertEquals(Color.BLACK, mDoodleView.newWholeBitmap(false).getPixel(100, 300));
    }

    @Test
    public void theEraserClearsStrokesButNotImages() throws Exception {
        start(Uri.fromFile(png(60, 60, 0, 0, 60, 60)));
        idle(1000);
        // The 60x60 black image is centred, so (160, centreY) is covered by the image, away from
        // the stroke drawn at y = 100.
        int centreY = mDoodleView.getHeight() / 2;
        touch(mDoodleView, 20, 100, 300, 100);
        view(R.id.eraseRadioButton).performClick();
        popup().getContentView().findViewById(R.id.eraseRadioButton1).performClick();
        // over the empty board an erase stroke is dropped
        touch(mDoodleView, 20, 400, 300, 400);
        // The model still holds just the image and the y = 100 stroke.
        assertEquals(2, model().size());

        touch(mDoodleView, 160, 60, 160, 400);
        // The vertical erase at x = 160 crosses both the stroke and the image, so it is kept as a
        // third object.
        assertEquals(3, model().size());
        Bitmap board = mDoodleView.newWholeBitmap(true);
        // The stroke is cleared only under the eraser at x = 160: ten pixels aside, at x = 150, it
        // stays black, and the image under the same erase stroke stays black.
        assertEquals(Color.WHITE, board.getPixel(160, 100));
        assertEquals(Color.BLACK, board.getPixel(150, 100));
        assertEquals(Color.BLACK, board.getPixel(160, centreY));
    }

    @Test
    public void clearWipesTheStrokesAndUndoBringsThemBack() throws Exception {
        start(Uri.fromFile(png(20, 20, 0, 0, 20, 20)));
        idle(1000);
        touch(mDoodleView, 50, 100, 150, 100);
        touch(mDoodleView, 50, 200, 150, 200);
        view(R.id.eraseRadioButton).performClick();
        popup().getContentView().findViewById(R.id.eraseRadioButtonClear).performClick();
        // the image stays
        assertEquals(1, model().size());
        assertEquals(20, mDoodleView.newBitmap().getWidth());
        view(R.id.undoView).performClick();
        // A single undo brings back both cleared strokes at once, restoring all three objects.
        assertEquals(3, model().size());
        assertEquals(Color.BLACK, mDoodleView.newWholeBitmap(false).getPixel(100, 200));
    }

    @Test
    public void theBrushPickerSetsTheNextStrokesColourAndWidth() throws Exception {
        start(null);
        view(R.id.brushRadioButton).performClick();
        assertTrue(popup().isShowing());
        View picker = popup().getContentView();
        picker.findViewById(R.id.editor_func_color_D).performClick();
        ((SeekBar) picker.findViewById(R.id.seekbar_width)).setProgress(20);
        touch(mDoodleView, 50, 200, 250, 200);
        view(R.id.brushRadioButton).performClick();
        // A second press on the brush button closes the picker it opened.
        assertFalse(popup().isShowing());

        Bitmap sent = send();
        // Counts the pixels of the expected colour down the sent image's centre column. With width
        // 20 set on the seek bar, the count may differ by up to two either way.
        int red = 0;
        for (int y = 0; y < sent.getHeight(); y++) {
            red += sent.getPixel(sent.getWidth() / 2, y) == 0xFFE53935 ? 1 : 0;
        }
        assertTrue(red >= 18 && red <= 22);
    }

    @Test
    public void theColourFieldGivesTheColourUnderTheFinger() throws Exception {
        start(null);
        view(R.id.brushRadioButton).performClick();
        // Lets the popup lay out so the colour field has a size to draw at and to touch.
        idle(100);
        View field = popup().getContentView().findViewById(R.id.color_picker_view);
        Bitmap drawn = Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888);
        field.draw(new Canvas(drawn));
        int x = field.getWidth() / 3;
        int y = field.getHeight() / 4;
        // Taps a third of the way across and a quarter of the way down, at a pixel the field
        // itself draws. The next stroke must then take exactly that pixel's colour, which must not
        // be black.
        touch(field, x, y, x, y);
        touch(mDoodleView, 50, 200, 250, 200);
        assertEquals(drawn.getPixel(x, y), mDoodleView.newWholeBitmap(false).getPixel(150, 200));
        assertNotEquals(Color.BLACK, drawn.getPixel(x, y));
    }

    @Test
    public void shapeRecognitionStraightensNearlyStraightStrokes() throws Exception {
        start(null);
        // Six points along y = 200 that wobble by 6 px up and down.
        float[] wavy = {40, 200, 80, 206, 120, 194, 160, 206, 200, 194, 240, 200};
        view(R.id.SRCheckBox).performClick();
        touch(mDoodleView, wavy);
        // With shape recognition on, the wavy stroke becomes a line under 10 px tall.
        assertTrue(mDoodleView.newBitmap().getHeight() < 10);
        view(R.id.undoView).performClick();
        touch(mDoodleView, 40, 200, 140, 150, 240, 200);
        // A stroke that rises 50 px at its middle is not straightened, so its bounds stay more
        // than 50 px tall.
        assertTrue(mDoodleView.newBitmap().getHeight() > 50);
        view(R.id.undoView).performClick();

        view(R.id.SRCheckBox).performClick();
        touch(mDoodleView, wavy);
        // With recognition toggled off, the same 12 px wobble plus the stroke's width keeps the
        // bounds over 14 px tall.
        assertTrue(mDoodleView.newBitmap().getHeight() > 14);

        view(R.id.eraseRadioButton).performClick();
        // Shape recognition can't be toggled while the eraser is chosen, and is enabled again by
        // the brush.
        assertFalse(view(R.id.SRCheckBox).isEnabled());
        view(R.id.brushRadioButton).performClick();
        assertTrue(view(R.id.SRCheckBox).isEnabled());
    }

    @Test
    public void anImageFromTheChooserIsInserted() throws Exception {
        start(null);
        view(R.id.addImageView).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(mActivity).getNextStartedActivityForResult();
        // The chooser wraps the real request in EXTRA_INTENT; that request must ask for any image
        // through GET_CONTENT.
        Intent request = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        ContentResolver resolver = mActivity.getContentResolver();
        // Stands in for the picked file: a media-store row with no values, whose stream gets a
        // 30x30 black PNG.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        OutputStream out = resolver.openOutputStream(uri);
        out.write(Files.readAllBytes(png(30, 30, 0, 0, 30, 30).toPath()));
        out.close();
        shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(view(R.id.sendView).isEnabled());
        // Delivering the row's URI as the chooser result inserts the image at once, 30 px wide,
        // and enables send; undoing it disables send again.
        assertEquals(30, mDoodleView.newBitmap().getWidth());
        view(R.id.undoView).performClick();
        assertFalse(view(R.id.sendView).isEnabled());
    }

    @Test
    public void aTapOnAnImageSelectsIt() throws Exception {
        start(Uri.fromFile(png(60, 60, 0, 0, 60, 60)));
        idle(1000);
        float x = mDoodleView.getWidth() / 2f;
        float y = mDoodleView.getHeight() / 2f;
        // A 2 px move counts as a tap on the image: it selects the image and adds no stroke, so
        // the model keeps one object.
        touch(mDoodleView, x, y, x + 2, y);
        assertEquals(View.VISIBLE, view(R.id.selectionActionBarLayout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.drawActionBarLayout).getVisibility());
        assertTrue(view(R.id.rect_crop).isEnabled());
        assertEquals(1, model().size());

        // Back while an image is selected only drops the selection and brings back the draw bar;
        // the activity keeps running.
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
        assertEquals(View.VISIBLE, view(R.id.drawActionBarLayout).getVisibility());
        assertFalse(mDoodleView.getModelManager().hasObjectSelected());
    }

    @Test
    public void rectCropKeepsTheImagesContentInPlace() throws Exception {
        // The black block in the 60x60 PNG runs from (20,10) to (40,30).
        start(Uri.fromFile(png(60, 60, 20, 10, 40, 30)));
        idle(1000);
        RectF before = InsertableObjectBase.getTransformedRectF(model().get(0));
        touch(mDoodleView, before.centerX(), before.centerY(), before.centerX(), before.centerY());
        view(R.id.rect_crop).performClick();
        idle(100);
        view(R.id.edit_done).performClick();
        assertEquals(View.VISIBLE, view(R.id.drawActionBarLayout).getVisibility());

        RectF after = InsertableObjectBase.getTransformedRectF(model().get(0));
        // The crop keeps the block where it was on the board: the image's rect shrinks to the
        // 20x20 area offset by (20,10) from its old corner.
        assertEquals(new RectF(before.left + 20, before.top + 10, before.left + 40, before.top + 30), after);
        assertEquals(Color.BLACK, mDoodleView.newWholeBitmap(true).getPixel((int) after.left + 1, (int) after.top + 1));
        view(R.id.undoView).performClick();
        assertEquals(before, InsertableObjectBase.getTransformedRectF(model().get(0)));
        // Undo restores the full rect, and the same board pixel stays black, since the uncropped
        // image has the same black there.
        assertEquals(Color.BLACK, mDoodleView.newWholeBitmap(true).getPixel((int) after.left + 1, (int) after.top + 1));
    }
}
