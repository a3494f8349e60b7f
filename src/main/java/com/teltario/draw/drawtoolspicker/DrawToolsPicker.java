/*
 * Brush picker that builds its popup in initDrawToolPicker, which must run before showPicker or
 * any change. Each brush button, colour swatch, the colour field and both seek bars go through
 * change. change swaps in a new DrawToolAttribute, marks the chosen brush button and tells every
 * listener the new and old attributes with the one field that changed.
 */
package com.teltario.draw.drawtoolspicker;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.teltario.draw.idrawtoolschanged.DrawToolAttribute;
import com.teltario.draw.idrawtoolschanged.IDrawtoolsChanged;
import com.teltario.draw.model.InsertableObjectStroke;
import com.teltario.draw.utils.ResourcesUtils;
import com.teltario.drawres.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The brush picker: a popup of brush types, colour swatches, a colour field, and width and alpha
 * bars. Each change is told to the listeners.
 */
public class DrawToolsPicker implements IPickerControl {
    /**
     * A button's index in this array is the brush type it sends, and showSelectedBrush compares
     * the index with mAttribute.type, so the order must match the stroke type values.
     */
    private static final int[] BRUSH_IDS = {R.id.editor_func_d_brush_sketch, R.id.editor_func_d_brush_scribble,
            R.id.editor_func_d_brush_normal, R.id.editor_func_d_brush_markpen, R.id.editor_func_d_brush_writingbrush,
            R.id.editor_func_d_brush_mark};
    /**
     * Each swatch sends the colour of its ColorDrawable background.
     */
    private static final int[] COLOR_IDS = {R.id.editor_func_color_A, R.id.editor_func_color_B, R.id.editor_func_color_C,
            R.id.editor_func_color_D, R.id.editor_func_color_E, R.id.editor_func_color_F, R.id.editor_func_color_G,
            R.id.editor_func_color_H, R.id.editor_func_color_I, R.id.editor_func_color_J, R.id.editor_func_color_K,
            R.id.editor_func_color_L, R.id.editor_func_color_M};

    private final Activity mActivity;
    private final List<IDrawtoolsChanged> mListeners = new ArrayList<IDrawtoolsChanged>();
    private DrawToolAttribute mAttribute;
    private PopupWindow mPopupWindow = null;
    private View mContentView;

    public DrawToolsPicker(Activity activity) {
        mActivity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        // The start width is 4 dp converted to pixels, since widths are kept in pixels.
        mAttribute = new DrawToolAttribute(InsertableObjectStroke.STROKE_TYPE_NORMAL, 0xFF000000, 4 * density, 0xFF);
    }

    public IPickerControl getDrawToolPickerControl() {
        return this;
    }

    public void add(IDrawtoolsChanged listener) {
        mListeners.add(listener);
    }

    /**
     * Builds the popup and tells the listeners the brush it starts with.
     */
    public void initDrawToolPicker() {
        mContentView = ResourcesUtils.inflateDrawPickLayout(mActivity, R.layout.editor_func_popup_penmenu, null);
        for (int i = 0; i < BRUSH_IDS.length; i++) {
            // A final copy of the index, so each click listener keeps its own brush type.
            final int type = i;
            mContentView.findViewById(BRUSH_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    change(new DrawToolAttribute(type, mAttribute.color, mAttribute.width, mAttribute.alpha), IDrawtoolsChanged.AttType.TYPE);
                }
            });
        }
        for (int id : COLOR_IDS) {
            mContentView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeColor(((ColorDrawable) v.getBackground()).getColor());
                }
            });
        }
        ((ColorPickerViewCustom) mContentView.findViewById(R.id.color_picker_view)).setOnColorChangedListener(
                new ColorPickerViewCustom.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        changeColor(color);
                    }
                });

        final float density = mActivity.getResources().getDisplayMetrics().density;
        SeekBar widthBar = (SeekBar) mContentView.findViewById(R.id.seekbar_width);
        SeekBar alphaBar = (SeekBar) mContentView.findViewById(R.id.seekbar_Alpha);
        // The bar works in dp and the attribute in pixels: at density 2, a width of 8 px shows as
        // 4. Both bars get their progress before the listener is attached, so no change is
        // reported here.
        widthBar.setProgress(Math.round(mAttribute.width / density));
        alphaBar.setProgress(mAttribute.alpha);
        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One listener serves both bars, told apart by id. A width of 0 becomes 1 dp, so
                // at density 2 the width becomes 2 px.
                if (seekBar.getId() == R.id.seekbar_width) {
                    // a width of 0 would draw a hairline
                    change(new DrawToolAttribute(mAttribute.type, mAttribute.color, Math.max(1, progress) * density, mAttribute.alpha),
                            IDrawtoolsChanged.AttType.WIDTH);
                } else {
                    // The bar's progress is used directly as alpha.
                    change(new DrawToolAttribute(mAttribute.type, mAttribute.color, mAttribute.width, progress),
                            IDrawtoolsChanged.AttType.ALPHA);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        widthBar.setOnSeekBarChangeListener(barListener);
        alphaBar.setOnSeekBarChangeListener(barListener);
        showSelectedBrush();

        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // Listeners hear the starting brush only once the popup exists, so they can show it at
        // once.
        for (IDrawtoolsChanged listener : mListeners) {
            listener.drawToolInit(mAttribute);
        }
    }

    private void changeColor(int color) {
        change(new DrawToolAttribute(mAttribute.type, color, mAttribute.width, mAttribute.alpha), IDrawtoolsChanged.AttType.COLOR);
    }

    /**
     * A new attribute object replaces the old one, which is passed unchanged to listeners as the
     * previous value.
     */
    private void change(DrawToolAttribute attribute, IDrawtoolsChanged.AttType attType) {
        DrawToolAttribute old = mAttribute;
        mAttribute = attribute;
        showSelectedBrush();
        for (IDrawtoolsChanged listener : mListeners) {
            listener.onDrawToolChanged(attribute, old, new IDrawtoolsChanged.AttType[]{attType});
        }
    }

    /**
     * Exactly one brush button ends up selected: the one whose index equals the current type.
     */
    private void showSelectedBrush() {
        for (int i = 0; i < BRUSH_IDS.length; i++) {
            mContentView.findViewById(BRUSH_IDS[i]).setSelected(i == mAttribute.type);
        }
    }

    @Override
    public boolean isPickerShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    @Override
    public void dismissPicker() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void showPicker(View anchor, int xOffset, int yOffset) throws IllegalAccessException {
        // Calling this before initDrawToolPicker has built the popup throws.
        if (mPopupWindow == null) {
            throw new IllegalAccessException("initDrawToolPicker has not run");
        }
        mPopupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }
}
