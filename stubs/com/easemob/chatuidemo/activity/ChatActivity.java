// Stand-in for the EaseMob chat demo's chat screen com.easemob.chatuidemo.activity.ChatActivity
// (the chat SDK and its demo are not served): opened with the extras "userId" (chat id) and
// "tAccount" (the other person's account), it shows whom the chat is with. Views are built in
// code, so it needs no resources.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra("userId");
        String tAccount = getIntent().getStringExtra("tAccount");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tv_title = new TextView(this);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextSize(18);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tv_title.setPadding(pad, pad, pad, pad);
        tv_title.setText("与 " + (tAccount != null ? tAccount : userId) + " 聊天");
        layout.addView(tv_title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }
}
