/*
 * Eraser popup whose radio buttons each map to an EraseType. A click stores the type, checks its
 * button and reports a width in pixels, or -1 for clear, to each listener. The popup's size comes
 * from dimension resources.
 */
package com.teltario.draw.erasepopupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.teltario.draw.utils.ResourcesUtils;
import com.teltario.drawres.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The eraser's popup: three eraser widths and clear.
 */
public class ErasePopupWindow extends PopupWindow {
    /**
     * TYPE1 to TYPE3 are the eraser widths, small to large.
     */
    public enum EraseType {
        /**
         * Widths are in dp and converted to pixels only when reported: TYPE2 at density 1.5 gives
         * 36 px.
         */
        TYPE1(R.id.eraseRadioButton1, 10), TYPE2(R.id.eraseRadioButton2, 24), TYPE3(R.id.eraseRadioButton3, 48),
        /**
         * The -1 here is never scaled; setEraseType checks for CLEAR and reports -1 directly.
         */
        CLEAR(R.id.eraseRadioButtonClear, -1);

        private final int mButtonId;
        private final float mWidthDp;

        EraseType(int buttonId, float widthDp) {
            mButtonId = buttonId;
            mWidthDp = widthDp;
        }
    }

    /**
     * onEraseChanged gives the eraser width in pixels, or -1 for clear.
     */
    public interface onEraseChangedListener {
        void onEraseChanged(float size);
    }

    private final float mDensity;
    private final RadioGroup mRadioGroup;
    private final List<onEraseChangedListener> mListeners = new ArrayList<onEraseChangedListener>();
    /**
     * Stays null until a button is clicked or setEraseType is called.
     */
    private EraseType mEraseType = null;

    public ErasePopupWindow(Activity activity) {
        super(ResourcesUtils.inflate(activity, R.layout.gb_erase_popupwindow, null),
                activity.getResources().getDimensionPixelSize(R.dimen.gb_erasepopupwindow_width),
                activity.getResources().getDimensionPixelSize(R.dimen.gb_erasepopupwindow_height));
        mDensity = activity.getResources().getDisplayMetrics().density;
        mRadioGroup = (RadioGroup) getContentView().findViewById(R.id.eraseRadioGroup);
        for (final EraseType eraseType : EraseType.values()) {
            // Click listeners rather than a checked-change listener, so the check in setEraseType
            // doesn't loop back into setEraseType.
            mRadioGroup.findViewById(eraseType.mButtonId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEraseType(eraseType);
                }
            });
        }
    }

    public EraseType getEraseType() {
        return mEraseType;
    }

    /**
     * Checks the type's button and reports the choice.
     */
    public void setEraseType(EraseType eraseType) {
        // Choosing the current type again still reports it to every listener.
        mEraseType = eraseType;
        mRadioGroup.check(eraseType.mButtonId);
        float size = eraseType == EraseType.CLEAR ? -1 : eraseType.mWidthDp * mDensity;
        for (onEraseChangedListener listener : mListeners) {
            listener.onEraseChanged(size);
        }
    }

    public void addOnEraseChangedListener(onEraseChangedListener listener) {
        mListeners.add(listener);
    }
}
