/*
 * Hosts the graffiti board. onCreate reads the launch intent's mode, return mode and image URI,
 * then builds the doodle-view, draw-mode and selection-mode managers. setUiMode shows one
 * manager's bar and hides the other, and the recorded mode steers pause and back handling. The
 * draw-mode manager calls back into send, which writes the finished bitmap to a file and returns
 * its URI as the activity result.
 */
package com.teltario.drawres.activities.graffitiboard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.teltario.drawres.AppConfig;
import com.teltario.drawres.R;
import com.teltario.drawres.utils.FileUtils;

import java.io.File;

public class GraffitiBoardActivity extends Activity {
    public static final String TAG = "GraffitiBoardActivity";

    /**
     * Accepted values of EXTRA_MODE; MODE_AS_BACKGROUND makes send export the whole canvas
     * whatever the return mode.
     */
    public static final String MODE_INSERT = "insert";
    public static final String MODE_AS_BACKGROUND = "as_background";

    /**
     * Accepted values of EXTRA_RETURN_MODE, consulted only in insert mode.
     */
    public static final String RETURN_MODE_ONLY_IMAGE = "only_image";
    public static final String RETURN_MODE_WHOLE = "whole";

    public static final String EXTRA_IMANGE = "image";
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_RETURN_MODE = "return_mode";

    public static final int REQUEST_CODE_CHOOSE_IMAGE = 100;

    private String mExportedMode = MODE_INSERT;
    private String mReturnMode = RETURN_MODE_ONLY_IMAGE;
    private Bitmap mExportedBitmap;
    private Uri mExportedImageUri;

    private DoodleViewManager mDoodleViewManager;

    private UiMode mCurrentUiMode = UiMode.DRAW;
    private DrawModeUiManager mDrawModeUiManager;
    private SelectionModeUiManager mSelectionModeUiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is requested before the layout is inflated.
        setOrientation();
        setContentView(R.layout.gb_main);
        // The intent is read before the managers are created, so the getters already hold its
        // values when the managers use them.
        initData();
        FileUtils.deleteTemp();
        mDoodleViewManager = new DoodleViewManager(this);
        mDrawModeUiManager = new DrawModeUiManager(this);
        mSelectionModeUiManager = new SelectionModeUiManager(this);
        setUiMode(UiMode.DRAW);
    }

    /**
     * Locks the screen to its current orientation when switching is supported, and to portrait
     * otherwise.
     */
    private void setOrientation() {
        boolean isSupport = AppConfig.supportSwitchScreen(this);
        if (isSupport) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        mExportedImageUri = intent.getData();
        String extraMode = intent.getStringExtra(EXTRA_MODE);
        // A missing or unknown value falls back to the default, e.g. a mode of "foo" becomes
        // MODE_INSERT; the return mode is handled the same way with RETURN_MODE_ONLY_IMAGE.
        if (extraMode == null) {
            mExportedMode = MODE_INSERT;
        } else {
            if (extraMode.equals(MODE_INSERT) || extraMode.equals(MODE_AS_BACKGROUND)) {
                mExportedMode = extraMode;
            } else {
                mExportedMode = MODE_INSERT;
            }
        }

        String extraReturnMode = intent.getStringExtra(EXTRA_RETURN_MODE);
        if (extraReturnMode == null) {
            mReturnMode = RETURN_MODE_ONLY_IMAGE;
        } else {
            if (extraReturnMode.equals(RETURN_MODE_ONLY_IMAGE) || extraReturnMode.equals(RETURN_MODE_WHOLE)) {
                mReturnMode = extraReturnMode;
            } else {
                mReturnMode = RETURN_MODE_ONLY_IMAGE;
            }
        }
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    public Bitmap getExportedBitmap() {
        return mExportedBitmap;
    }

    public String getExportedMode() {
        return mExportedMode;
    }

    public Uri getExportedImageUri() {
        return mExportedImageUri;
    }

    public String getReturnMode() {
        return mReturnMode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful image-chooser result inserts an image; cancelled picks and other
        // request codes are ignored.
        if (requestCode == REQUEST_CODE_CHOOSE_IMAGE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            mDrawModeUiManager.insertBitmap(uri);
        }
    }

    /**
     * A null bitmap cancels at once. Otherwise the bitmap is copied to a file and its file URI
     * becomes the result data; every path ends in finish.
     */
    public void send(Bitmap bitmap) {
        final Intent intent = new Intent();
        if (bitmap == null) {
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }
        try {
            // An exception from copying the bitmap or building the URI gives RESULT_CANCELED
            // instead of a result.
            String tmpPath = FileUtils.copyFromBitmap(bitmap);
            Uri uri = Uri.fromFile(new File(tmpPath));
            if (tmpPath != null) {
                intent.setData(uri);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
        } catch (Exception e) {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * Exactly one manager's bar is visible for DRAW or SELECTION, and the mode is stored for
     * onPause and onBackPressed.
     */
    public void setUiMode(final UiMode uiMode) {
        switch (uiMode) {
            case DRAW:
                mDrawModeUiManager.show(true);
                mSelectionModeUiManager.show(false);
                break;
            case SELECTION:
                mDrawModeUiManager.show(false);
                mSelectionModeUiManager.show(true);
                break;
            default:
                break;
        }
        mCurrentUiMode = uiMode;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the selection manager gets a pause callback, and only while its mode is active.
        if (mCurrentUiMode == UiMode.SELECTION) {
            mSelectionModeUiManager.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back returns to draw mode instead of leaving the activity.
        if (mCurrentUiMode == UiMode.DRAW) {
            super.onBackPressed();
        } else {
            setUiMode(UiMode.DRAW);
        }
    }

    public enum UiMode {
        DRAW, SELECTION
    }
}
