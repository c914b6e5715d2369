// Stand-in for the EaseMob chat SDK's com.easemob.chat.EMChatOptions (the SDK is not served):
// keeps the notification settings that MsgRemindSetActivity sets.
package com.easemob.chat;

public class EMChatOptions {

    private boolean notificationEnable = true;
    private boolean noticeBySound = true;
    private boolean noticedByVibrate = true;
    private boolean useSpeaker = true;
    private boolean chatroomOwnerLeaveAllowed = true;

    public void setNotificationEnable(boolean enable) {
        notificationEnable = enable;
    }

    public void setNoticeBySound(boolean enable) {
        noticeBySound = enable;
    }

    public void setNoticedByVibrate(boolean enable) {
        noticedByVibrate = enable;
    }

    public void setUseSpeaker(boolean enable) {
        useSpeaker = enable;
    }

    public void allowChatroomOwnerLeave(boolean allow) {
        chatroomOwnerLeaveAllowed = allow;
    }
}
