/*
 * Reads the screen height in pixels from the display metrics of the given context's resources.
 */
package com.norvarex.youyuan.utils;

import android.content.Context;

/**
 * 设备信息
 */
public class DeviceInfoUtil {

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

}
