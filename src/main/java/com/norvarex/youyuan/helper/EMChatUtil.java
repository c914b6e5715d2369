/*
 * Thin helpers over the EaseMob chat SDK. They read the current login and connection state, build
 * a comma-joined reason string, and send a contact request on a background thread with toast
 * feedback.
 */
package com.norvarex.youyuan.helper;

import android.app.Activity;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.ToastManager;

public class EMChatUtil {

    public static String getCurrentUser() {
        return EMChatManager.getInstance().getCurrentUser();
    }

    public static boolean isConnnected() {
        return EMChatManager.getInstance().isConnected();
    }

    /**
     * Joins the six fields with commas in a fixed order: getReason(2, "a1", "a2", "req", "x",
     * "hi") gives "2,a1,a2,req,x,hi". A null field becomes the text "null".
     */
    public static String getReason(int circle, String fAccount, String tAccount, String type, String typeContent, String body) {
        return circle + "," + fAccount + "," + tAccount + "," + type + "," + typeContent + "," + body;
    }

    public static void pushMsg(final Activity activity, final String toJid,
                               final String reason, final boolean isRequest) {
        // addContact runs off the UI thread, and each toast is posted back with runOnUiThread
        // because toasts must be shown from the main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMContactManager.getInstance().addContact(toJid, reason);
                    // The success toast shows only for requests. Any exception shows the
                    // failure toast.
                    if (isRequest) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                String str = activity
                                        .getResources()
                                        .getString(
                                                R.string.send_successful);
                                ToastManager.showToast(activity, str);
                            }
                        });
                    }
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ToastManager.showToast(activity, R.string.send_fail);
                        }
                    });
                }
            }
        }).start();
    }
}
