package com.teltario.draw.drawtoolspicker;

import android.view.View;

/**
 * Shows and hides a picker's popup.
 */
public interface IPickerControl {
    boolean isPickerShowing();

    void dismissPicker();

    /**
     * @throws IllegalAccessException while the picker is not initialised
     */
    void showPicker(View anchor, int xOffset, int yOffset) throws IllegalAccessException;
}
