/*
 * Runs the draw-mode action bar of the graffiti board: it looks up the bar's views and wires each
 * one to the DoodleView. Listeners on the DoodleView and its model manager keep the undo, redo,
 * send and shape-recognition controls in step with the canvas. The brush and erase buttons switch
 * the DoodleView input mode and open the tool picker or the erase popup, and changes made there
 * flow back into stroke and erase settings. Images reach the canvas through insertBitmap, both
 * from the launching intent's URI after a one-second delay and from the activity's image-chooser
 * result. Send renders a bitmap and hands it to the activity.
 */
package com.teltario.drawres.activities.graffitiboard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltario.draw.doodleview.DoodleView;
import com.teltario.draw.doodleview.commandsmanager.ICommandsManager;
import com.teltario.draw.drawtoolspicker.DrawToolsPicker;
import com.teltario.draw.drawtoolspicker.IPickerControl;
import com.teltario.draw.erasepopupwindow.ErasePopupWindow;
import com.teltario.draw.idrawtoolschanged.DrawToolAttribute;
import com.teltario.draw.idrawtoolschanged.IDrawtoolsChanged;
import com.teltario.draw.image.InsertableBitmap;
import com.teltario.draw.model.InsertableObjectBase;
import com.teltario.draw.modelmanager.IModelManager;
import com.teltario.drawres.R;
import com.teltario.drawres.utils.FileUtils;

import java.util.List;

public class DrawModeUiManager extends UiManagerBase {
    public final static String[] FILE_FILTER = {"image/jpeg", "image/png", "image/gif", "image/bmp", "image/x-ms-bmp", "image/vnd.wap.wbmp"};
    private ViewGroup mActionBarLayout;
    private RadioGroup mBrushRadioGroup;
    private RadioButton mBrushRadioButton;
    private RadioButton mEraseRadioButton;
    private View mSRLayout;
    private CheckBox mSRCheckBox;
    private View mAddImageView;
    private View mUndoView;
    private View mRedoView;
    private View mSendView;
    private DrawToolsPicker mDrawToolsPicker;
    private ErasePopupWindow mErasePopupWindow;

    private ErasePopupWindow.EraseType mEraseType;
    /**
     * Holds the bitmap inserted from the launching intent's URI, or null when there was no URI or
     * it could not be resolved to a file.
     */
    private InsertableBitmap mExportedInsertableBitmap;
    private DoodleView mDoodleView;

    public DrawModeUiManager(GraffitiBoardActivity activity) {
        super(activity);
    }

    @Override
    protected void findAllViews() {
        mDoodleView = (DoodleView) mActivity.findViewById(R.id.doodleView);
        mActionBarLayout = (ViewGroup) mActivity.findViewById(R.id.drawActionBarLayout);

        mBrushRadioGroup = (RadioGroup) mActivity.findViewById(R.id.brushRadioGroup);
        mBrushRadioButton = (RadioButton) mActivity.findViewById(R.id.brushRadioButton);
        mEraseRadioButton = (RadioButton) mActivity.findViewById(R.id.eraseRadioButton);

        mSRLayout = mActivity.findViewById(R.id.SRLayout);
        mSRCheckBox = (CheckBox) mActivity.findViewById(R.id.SRCheckBox);

        mAddImageView = mActivity.findViewById(R.id.addImageView);
        mUndoView = mActivity.findViewById(R.id.undoView);
        mRedoView = mActivity.findViewById(R.id.redoView);
        mSendView = mActivity.findViewById(R.id.sendView);

        mDrawToolsPicker = new DrawToolsPicker(mActivity);
        mErasePopupWindow = new ErasePopupWindow(mActivity);
    }

    @Override
    protected void initViews() {
        mBrushRadioButton.setTag(false);
        mEraseRadioButton.setTag(false);
        // Checked before the group listener is attached, so this initial selection does not call
        // setInputMode.
        mBrushRadioButton.setChecked(true);
        mBrushRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only the two known button ids change the mode; any other checked id leaves the
                // DoodleView's input mode as it was.
                int checkedButtonId = mBrushRadioGroup.getCheckedRadioButtonId();
                switch (checkedButtonId) {
                    case R.id.brushRadioButton:
                        mDoodleView.setInputMode(DoodleView.InputMode.DRAW);
                        break;
                    case R.id.eraseRadioButton:
                        mDoodleView.setInputMode(DoodleView.InputMode.ERASE);
                        break;
                }
            }
        });
        // Each button's Boolean tag decides whether its next click opens its popup; both end setup
        // as true, so the first click on either button opens its popup at once.
        mBrushRadioButton.setTag(true);
        mEraseRadioButton.setTag(true);

        mBrushRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDoodleView.exitSelectionMode();
                // A tap while the picker is already showing only closes it.
                IPickerControl ic = mDrawToolsPicker.getDrawToolPickerControl();
                if (ic.isPickerShowing()) {
                    ic.dismissPicker();
                } else try {
                    // Clearing the erase tag means a later tap that switches to erase only selects
                    // erase; the erase popup opens on the tap after that.
                    mEraseRadioButton.setTag(false);
                    Boolean canOpenPop = (Boolean) mBrushRadioButton.getTag();
                    if (canOpenPop) {
                        int xOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.gb_drawtoolspicker_x_offset);
                        int yOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.gb_drawtoolspicker_y_offset);
                        ic.showPicker(v, xOffset, yOffset);
                    } else {
                        // The tag is false right after a switch from erase, so this tap only
                        // re-arms it; a second tap on the already-selected brush opens the picker.
                        mBrushRadioButton.setTag(true);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });

        mEraseRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDoodleView.exitSelectionMode();
                // Mirrors the brush logic: after erase is used, the next switch to brush selects
                // it without opening the picker.
                mBrushRadioButton.setTag(false);
                Boolean canOpenPop = (Boolean) mEraseRadioButton.getTag();
                if (canOpenPop) {
                    int xOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.gb_erasepopupwindow_x_offset);
                    int yOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.gb_erasepopupwindow_y_offset);
                    // A CLEAR choice left over from the last use is reset to TYPE2 before the
                    // popup opens again.
                    if (mErasePopupWindow.getEraseType() == ErasePopupWindow.EraseType.CLEAR) {
                        setDefaultEraseType();
                    }
                    mErasePopupWindow.showAsDropDown(mEraseRadioButton, xOffset, yOffset);
                } else {
                    mEraseRadioButton.setTag(true);
                }
            }
        });

        // Hidden when the DoodleView reports no shape recognition; otherwise the box starts
        // unchecked, so recognition runs only after the user checks it.
        if (!mDoodleView.canShapeRecognition()) {
            mSRLayout.setVisibility(View.GONE);
        } else {
            mSRLayout.setVisibility(View.VISIBLE);
            mSRCheckBox.setChecked(false);
            mSRCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        mDoodleView.startShapeRecognition();
                    } else {
                        mDoodleView.stopShapeRecognition();
                    }
                }
            });
        }

        mAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDoodleView.exitSelectionMode();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, FILE_FILTER);
                // The result comes back to GraffitiBoardActivity.onActivityResult under
                // REQUEST_CODE_CHOOSE_IMAGE, which passes the chosen URI to insertBitmap.
                mActivity.startActivityForResult(Intent.createChooser(intent, "image"), GraffitiBoardActivity.REQUEST_CODE_CHOOSE_IMAGE);
            }
        });

        // Undo starts disabled; the availability listener below enables it as the DoodleView's
        // command history changes, and the same holds for redo.
        mUndoView.setEnabled(false);
        mUndoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDoodleView.undo();
            }
        });

        mRedoView.setEnabled(false);
        mRedoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDoodleView.redo();
            }
        });

        mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap;
                // As-background mode always exports the whole bitmap; insert mode lets the return
                // mode choose, e.g. MODE_INSERT with RETURN_MODE_ONLY_IMAGE uses newBitmap.
                if (mActivity.getExportedMode().equals(GraffitiBoardActivity.MODE_AS_BACKGROUND)) {
                    bitmap = mDoodleView.newWholeBitmap(true);
                } else {
                    if (mActivity.getReturnMode().equals(GraffitiBoardActivity.RETURN_MODE_WHOLE)) {
                        bitmap = mDoodleView.newWholeBitmap(true);
                    } else {
                        bitmap = mDoodleView.newBitmap();
                    }
                }
                mActivity.send(bitmap);
            }
        });
        // Sets the send button's starting state from the current object list, before the model
        // listener exists.
        resetSendViewFromModelManager();

        IModelManager modelManager = mDoodleView.getModelManager();
        // Each add, remove or clear event, including those replayed from history, rechecks the
        // object list, so send is enabled exactly while the model holds objects.
        modelManager.addIsertableObjectListener(new IModelManager.IIsertableObjectListener() {
            @Override
            public void onRemoved(List<InsertableObjectBase> list, boolean byHistory) {
                resetSendViewFromModelManager();
            }

            @Override
            public void onClearStrokes() {
                resetSendViewFromModelManager();
            }

            @Override
            public void onClear() {
                resetSendViewFromModelManager();
            }

            @Override
            public void onAdded(List<InsertableObjectBase> list, boolean byHistory) {
                resetSendViewFromModelManager();
            }
        });

        mDoodleView.addOnDoAvailabilityChangedListener(new ICommandsManager.onDoAvailabilityChangedListener() {
            @Override
            public void onUndoAvailabilityChanged(boolean available) {
                mUndoView.setEnabled(available);
            }

            @Override
            public void onRedoAvailabilityChanged(boolean available) {
                mRedoView.setEnabled(available);
            }
        });

        // When recognition becomes unavailable, the checkbox is disabled and its row is dimmed to
        // half alpha.
        mDoodleView.addSRAvailabilityChangedListener(new DoodleView.SRAvailabilityChangedListener() {
            @Override
            public void onSRAvailabilityChanged(boolean available) {
                mSRCheckBox.setEnabled(available);
                if (available) {
                    mSRLayout.setAlpha(1.0f);
                } else {
                    mSRLayout.setAlpha(0.5f);
                }
            }
        });

        mDrawToolsPicker.add(new DrawToolsChangedListener());

        // Posted to the main looper, so picker initialization runs only after initViews has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mDrawToolsPicker.initDrawToolPicker();
            }
        });

        // With a background set and outside touches allowed, a touch outside the popup dismisses
        // it, as PopupWindow does.
        mErasePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mErasePopupWindow.setOutsideTouchable(true);
        mErasePopupWindow.setFocusable(true);
        mEraseType = ErasePopupWindow.EraseType.TYPE2;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setDefaultEraseType();
            }
        });
        mErasePopupWindow.addOnEraseChangedListener(new ErasePopupWindow.onEraseChangedListener() {
            @Override
            public void onEraseChanged(float size) {
                // A size of -1 clears all strokes, any size of zero or more becomes the erase
                // width, and other negative values are ignored.
                if (size == -1.0f) {
                    mDoodleView.clearStrokes();
                } else if (size >= 0.0f) {
                    mDoodleView.setEraseWidth(size);
                }
            }
        });

        // Read now but inserted 1000 ms later; the toast is shown even when no image URI was given
        // and insertBitmap returns null.
        final Uri exportedImageUri = mActivity.getExportedImageUri();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mExportedInsertableBitmap = insertBitmap(exportedImageUri);
                mActivity.showToast(R.string.start_your_drawing);
            }
        }, 1000);
    }

    /**
     * Forwards the picker's initial and changed attributes to the DoodleView, stroke type first
     * and then color, width and alpha; the old attribute and the change list are not used.
     */
    private class DrawToolsChangedListener implements IDrawtoolsChanged {

        @Override
        public void drawToolInit(DrawToolAttribute drawToolAtt) {
            if (null != mDoodleView) {
                mDoodleView.setStrokeType(drawToolAtt.type);
                mDoodleView.setStrokeAttrs(drawToolAtt.type, drawToolAtt.color, drawToolAtt.width, drawToolAtt.alpha);
            }
        }

        @Override
        public void onDrawToolChanged(DrawToolAttribute drawToolAtt, DrawToolAttribute oldDrawToolAtt, AttType[] attTypeChange) {
            if (null != mDoodleView) {
                mDoodleView.setStrokeType(drawToolAtt.type);
                mDoodleView.setStrokeAttrs(drawToolAtt.type, drawToolAtt.color, drawToolAtt.width, drawToolAtt.alpha);
            }
        }

    }

    /**
     * With an empty model the send button is disabled and drawn at half alpha, so an empty canvas
     * cannot be sent.
     */
    private void resetSendViewFromModelManager() {
        IModelManager modelManager = mDoodleView.getModelManager();
        if (modelManager.getInsertableObjectList().isEmpty()) {
            mSendView.setEnabled(false);
            mSendView.setAlpha(0.5f);
        } else {
            mSendView.setEnabled(true);
            mSendView.setAlpha(1.0f);
        }
    }

    private void setDefaultEraseType() {
        // Guards the posted call and the erase-button call against a popup that was never created.
        if (mErasePopupWindow != null) {
            mErasePopupWindow.setEraseType(ErasePopupWindow.EraseType.TYPE2);
        }
    }

    /**
     * Resolves the URI to a real file path; if that gives null or "", the content is copied by URI
     * and the copy's path is used instead. Returns null for a null URI or a failed copy, otherwise
     * the object added by the path overload.
     */
    public InsertableBitmap insertBitmap(Uri uri) {
        if (uri != null) {
            final String path = FileUtils.getRealFilePath(mActivity.getApplicationContext(), uri.toString());
            if (path == null || path.equals("")) {
                String tmpPath = FileUtils.copyByUri(mActivity, uri);
                if (tmpPath == null || tmpPath.equals("")) {
                    return null;
                } else {
                    return insertBitmap(tmpPath);
                }
            } else {
                return insertBitmap(path);
            }
        }
        return null;
    }

    /**
     * Adds the image to the model without checking the file. The matrix puts it at the center of
     * the visible area plus the scroll, e.g. a 1080×1600 visible rect scrolled by (0, 300) gives a
     * translation of (540, 1100), using integer division.
     */
    private InsertableBitmap insertBitmap(String path) {
        InsertableBitmap bitmap = new InsertableBitmap();
        bitmap.setAttachFilePath(path);
        Matrix matrix = bitmap.getMatrix();

        View view = mDoodleView;
        Rect visibleRect = new Rect();
        view.getLocalVisibleRect(visibleRect);
        int currentScrollX = view.getScrollX();
        int currentScrollY = view.getScrollY();
        matrix.setTranslate(
                visibleRect.width() / 2 + currentScrollX,
                visibleRect.height() / 2 + currentScrollY);

        mDoodleView.getModelManager().addInsertableObject(bitmap);
        return bitmap;
    }

    /**
     * INVISIBLE rather than GONE, so the bar keeps its layout space while the selection bar is
     * shown.
     */
    public void show(boolean visible) {
        if (visible) {
            mActionBarLayout.setVisibility(View.VISIBLE);
        } else {
            mActionBarLayout.setVisibility(View.INVISIBLE);
        }
    }
}
