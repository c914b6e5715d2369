// Stand-in for the EaseMob chat demo's settings model (the chat SDK and its demo are not served).
package com.easemob.applib.model;

public abstract class HXSDKModel {

    public abstract boolean getSettingMsgNotification();

    public abstract void setSettingMsgNotification(boolean paramBoolean);

    public abstract boolean getSettingMsgSound();

    public abstract void setSettingMsgSound(boolean paramBoolean);

    public abstract boolean getSettingMsgVibrate();

    public abstract void setSettingMsgVibrate(boolean paramBoolean);

    public abstract boolean getSettingMsgSpeaker();

    public abstract void setSettingMsgSpeaker(boolean paramBoolean);
}
