/*
 * Static toast helpers for code that has no BaseActivity or BaseFragment. The text overload skips
 * a null context or empty text, while the resource overloads check only the context.
 * showToastOnApplication posts to the main looper and uses MyApp.context, so it can be called from
 * any thread.
 */
package com.norvarex.youyuan.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvarex.youyuan.R;

/**
 * 非 BaseActivity/BaseFragment 处使用的 Toast 工具。context 为 null 或文字为空时不提示。
 */
public class ToastManager {

    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastNoMoreData(Context context) {
        showToast(context, R.string.no_more);
    }

    public static void showToastRequestFailOnActivity(Context context) {
        showToast(context, R.string.request_fail);
    }

    /**
     * 使用 Application 的 context，可在子线程调用（转到主线程显示）
     */
    public static void showToastOnApplication(final String message) {
        // Posting to the main looper moves the toast onto the main thread. It shows later, not
        // before this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If MyApp.context is null, the guard in showToast makes this a silent no-op.
                showToast(MyApp.context, message);
            }
        });
    }

}
