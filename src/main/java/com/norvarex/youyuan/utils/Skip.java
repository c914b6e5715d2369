/*
 * Starts an activity by class. Extras can travel in a caller-supplied intent. Both shorter calls
 * end in the three-argument skip, which sets the target class, adds the flag a non-activity
 * context needs, and starts it.
 */
package com.norvarex.youyuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转
 */
public class Skip {

    public static void skip(Context context, Class<?> cls) {
        skip(context, cls, new Intent());
    }

    /**
     * intent 带着要传的数据，目标页面在这里设置
     */
    public static void skip(Context context, Class<?> cls, Intent intent) {
        intent.setClass(context, cls);
        // startActivity from a context that is not an Activity, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 回到栈中已有的页面（如登录页），关闭它上面的页面
     */
    public static void skipClearTop(Context context, Class<?> cls) {
        Intent intent = new Intent();
        // With CLEAR_TOP, an instance of cls already in the task is brought forward and the
        // activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        skip(context, cls, intent);
    }

}
