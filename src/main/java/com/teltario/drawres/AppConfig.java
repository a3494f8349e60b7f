/*
 * Gates screen rotation on the device's configured screen size resource.
 */
package com.teltario.drawres;

import android.content.Context;

public class AppConfig {
    /**
     * 这里的常量标识了启用旋转屏幕的设备所支持的屏目最小值
     */
    public static final int SUPPORTED_MIN_VALUE_SWITCH_SCREEN = 600;

    public static boolean supportSwitchScreen(Context context) {
        // A resource value of 600 or more enables rotation; 599 does not.
        return context.getResources().getInteger(R.integer.screen_size) >= SUPPORTED_MIN_VALUE_SWITCH_SCREEN;
    }
}
