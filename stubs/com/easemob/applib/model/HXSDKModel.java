// Stand-in for the EaseMob chat demo's settings model (the chat SDK and its demo are not served).
package com.easemob.applib.model;

public abstract class HXSDKModel {

    public abstract boolean getSettingMsgNotification();

    public abstract void setSettingMsgNotification(boolean enable);

    public abstract boolean getSettingMsgSound();

    public abstract void setSettingMsgSound(boolean enable);

    public abstract boolean getSettingMsgVibrate();

    public abstract void setSettingMsgVibrate(boolean enable);

    public abstract boolean getSettingMsgSpeaker();

    public abstract void setSettingMsgSpeaker(boolean enable);
}
