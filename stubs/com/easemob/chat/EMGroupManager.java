// Stand-in for the EaseMob chat SDK's com.easemob.chat.EMGroupManager (the SDK is not served):
// the app has no groups, so loading them does nothing.
package com.easemob.chat;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void loadAllGroups() {
    }
}
