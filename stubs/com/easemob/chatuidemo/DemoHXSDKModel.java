// Stand-in for the EaseMob chat demo's com.easemob.chatuidemo.DemoHXSDKModel (the chat SDK and
// its demo are not served): the message reminder settings, kept in SharedPreferences.
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.applib.model.HXSDKModel;

public class DemoHXSDKModel extends HXSDKModel {

    private static final String PREF_NAME = "hx_settings";
    private static final String KEY_NOTIFICATION = "setting_msg_notification";
    private static final String KEY_SOUND = "setting_msg_sound";
    private static final String KEY_VIBRATE = "setting_msg_vibrate";
    private static final String KEY_SPEAKER = "setting_msg_speaker";
    private static final String KEY_CHATROOM_OWNER_LEAVE = "setting_chatroom_owner_leave";

    private final SharedPreferences prefs;

    public DemoHXSDKModel(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean getSettingMsgNotification() {
        return prefs.getBoolean(KEY_NOTIFICATION, true);
    }

    @Override
    public void setSettingMsgNotification(boolean enable) {
        prefs.edit().putBoolean(KEY_NOTIFICATION, enable).apply();
    }

    @Override
    public boolean getSettingMsgSound() {
        return prefs.getBoolean(KEY_SOUND, true);
    }

    @Override
    public void setSettingMsgSound(boolean enable) {
        prefs.edit().putBoolean(KEY_SOUND, enable).apply();
    }

    @Override
    public boolean getSettingMsgVibrate() {
        return prefs.getBoolean(KEY_VIBRATE, true);
    }

    @Override
    public void setSettingMsgVibrate(boolean enable) {
        prefs.edit().putBoolean(KEY_VIBRATE, enable).apply();
    }

    @Override
    public boolean getSettingMsgSpeaker() {
        return prefs.getBoolean(KEY_SPEAKER, true);
    }

    @Override
    public void setSettingMsgSpeaker(boolean enable) {
        prefs.edit().putBoolean(KEY_SPEAKER, enable).apply();
    }

    public boolean isChatroomOwnerLeaveAllowed() {
        return prefs.getBoolean(KEY_CHATROOM_OWNER_LEAVE, true);
    }

    public void allowChatroomOwnerLeave(boolean value) {
        prefs.edit().putBoolean(KEY_CHATROOM_OWNER_LEAVE, value).apply();
    }
}
