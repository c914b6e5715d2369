// Stand-in for the EaseMob chat demo's com.easemob.chatuidemo.db.InviteMessgeDao (the chat SDK
// and its demo are not served): the stand-in stores no invite messages, so there is nothing to
// delete.
package com.easemob.chatuidemo.db;

import android.content.Context;

public class InviteMessgeDao {

    public InviteMessgeDao(Context context) {
    }

    public void deleteMessage(String from) {
    }
}
