// Stand-in for the EaseMob chat demo's com.easemob.applib.controller.HXSDKHelper (the chat SDK
// and its demo are not served): getInstance() is the helper the application created last.
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.applib.model.HXNotifier;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChatManager;

public abstract class HXSDKHelper {

    private static HXSDKHelper me;

    protected Context appContext;
    private HXSDKModel model;
    private final HXNotifier notifier = new HXNotifier();
    private String hxId;
    private String password;

    public HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    public void onInit(Context context) {
        appContext = context;
        model = createModel();
    }

    protected abstract HXSDKModel createModel();

    public HXSDKModel getModel() {
        return model;
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    public String getHXId() {
        return hxId;
    }

    public void setHXId(String hxId) {
        this.hxId = hxId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Ends the chat session (no current user, not connected), then reports success on the
     * calling thread.
     */
    public void logout(EMCallBack callback) {
        EMChatManager.getInstance().logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
