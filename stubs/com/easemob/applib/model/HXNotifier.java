// Stand-in for the EaseMob chat demo's notifier (the chat SDK and its demo are not served):
// the stand-in posts no chat notifications, so there is nothing to clear.
package com.easemob.applib.model;

public class HXNotifier {

    public void reset() {
    }
}
