/*
 * Shows five checkboxes for message alert settings and keeps each one in step with two stores: the
 * chat SDK's EMChatOptions and the settings model from HXSDKHelper. onCreate must call initView,
 * then initData, then initListener, because the later steps use the views found in the first.
 * initData loads the saved values into the boxes before any listener is attached, so loading them
 * writes nothing back. After that, each toggle changes the options object, hands it back to
 * EMChatManager and saves the flag in the model.
 */
package com.norvarex.youyuan.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chatuidemo.DemoHXSDKModel;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;

/**
 * 消息提醒设置
 *
 */
public class MsgRemindSetActivity extends BaseActivity {

	/**
	 * Fetched once in initData and reused by every listener. Each listener changes one option and
	 * then passes the whole object back to EMChatManager.
	 */
	private EMChatOptions chatOptions;
	private DemoHXSDKModel model;
	private CheckBox cb_accpt, cb_voice,cb_shake, cb_speaker,cb_chatroom_owner_leave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_setting);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		cb_accpt = (CheckBox) findViewById(R.id.checkBox1);
		cb_voice = (CheckBox) findViewById(R.id.checkBox2);
		cb_shake = (CheckBox) findViewById(R.id.checkBox3);
		cb_speaker = (CheckBox) findViewById(R.id.checkBox4);
		cb_chatroom_owner_leave = (CheckBox) findViewById(R.id.checkBox5);
	}

	@Override
	public void initData() {
		chatOptions = EMChatManager.getInstance().getChatOptions();
		model = (DemoHXSDKModel) HXSDKHelper.getInstance().getModel();
		cb_accpt.setChecked(model.getSettingMsgNotification());
		cb_voice.setChecked(model.getSettingMsgSound());
		cb_shake.setChecked(model.getSettingMsgVibrate());
		// Sound and vibrate can only be changed while notifications are on. The accept listener
		// applies the same rule again on every toggle.
		cb_voice.setEnabled(cb_accpt.isChecked());
		cb_shake.setEnabled(cb_accpt.isChecked());
		cb_speaker.setChecked(model.getSettingMsgSpeaker());
		cb_chatroom_owner_leave.setChecked(model.isChatroomOwnerLeaveAllowed());
	}

	@Override
	public void initListener() {
		// Turning notifications off greys out sound and vibrate. Their checked state and stored
		// values stay as they are.
		cb_accpt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cb_voice.setEnabled(isChecked);
				cb_shake.setEnabled(isChecked);
				chatOptions.setNotificationEnable(isChecked);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgNotification(isChecked);
			}
		});
		cb_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chatOptions.setNoticeBySound(isChecked);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSound(isChecked);
			}
		});
		cb_shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chatOptions.setNoticedByVibrate(isChecked);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(isChecked);
			}
		});
		cb_speaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chatOptions.setUseSpeaker(isChecked);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSpeaker(isChecked);
			}
		});
		cb_chatroom_owner_leave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chatOptions.allowChatroomOwnerLeave(isChecked);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				// Writes through the model field cached in initData instead of fetching the model
				// from HXSDKHelper again.
				model.allowChatroomOwnerLeave(isChecked);
				}
		});
	}

}
