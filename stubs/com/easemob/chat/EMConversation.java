// Stand-in for the EaseMob chat SDK's com.easemob.chat.EMConversation (the SDK is not served):
// a one-to-one conversation with one user; no messages are kept.
package com.easemob.chat;

public class EMConversation {

    private final String userName;

    public EMConversation(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isGroup() {
        return false;
    }
}
