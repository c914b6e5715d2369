/*
 * Sends a friend request to the user in the oUser extra through EMChatUtil. The request carries a
 * verification text, pre-filled as "我是" plus the current user's nickname. Sending is triggered
 * from the title bar's right action and closes the screen once the message is pushed.
 */
package com.norvarex.youyuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.helper.EMChatUtil;

/**
 * 发送好友请求
 */
public class ReqForAddActivity extends BaseActivity {

	private TextView tv_center;

	private EditText et_identifyInfo;
	private User curUser;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_send_req);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		tv_center = (TextView) findViewById(R.id.tv_base_title_center_text);
		et_identifyInfo = (EditText) findViewById(R.id.et_indentifyinfo);
	}

	@Override
	public void initData() {
		curUser = (User) getIntent().getSerializableExtra("curUser");
		user = (User) getIntent().getSerializableExtra("oUser");
		et_identifyInfo.setText("我是" + curUser.getNickname());
		// Puts the cursor after the pre-filled text.
		et_identifyInfo.setSelection(et_identifyInfo.getText().toString().length());
	}

	@Override
	public void initListener() {
	}

	public void onClickTitleRightLayout(View v) {
		sendMsgForRequest(curUser, user);
	}

	/** 发送请求 */
	private void sendMsgForRequest(User curUser, User oUser) {
		// When not connected, only a "connecting" toast is shown and the screen stays open.
		if (EMChatUtil.isConnnected()) {
			if (oUser != null && curUser != null) {
				String identity = et_identifyInfo.getText().toString();
				// A cleared field falls back to the default greeting.
				if (TextUtils.isEmpty(identity)) {
					identity = "我是" + curUser.getNickname();
				}
				// The message is built from the sender's group id, both accounts, the type "req",
				// "0" and the text, then pushed to the other user's main account.
				String reason = EMChatUtil.getReason(curUser.getGroupId(), curUser.getAccount(), oUser.getAccount(), "req", "0", identity);
				EMChatUtil.pushMsg(this, oUser.getMainAccount(), reason, true);
				finish();
			}
		} else {
			showToast(R.string.connecting);
		}
	}
}
