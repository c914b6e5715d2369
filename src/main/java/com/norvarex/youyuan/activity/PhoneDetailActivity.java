/*
 * Shows one contact received in the "contact" intent extra and offers two buttons: upload its
 * number to the server, or open an SMS editor for it. After a successful upload it sets RESULT_OK
 * for the caller and finishes. If the server also reports a registered user with that number, it
 * then checks the friendship and may push an add request through EMChatUtil.
 */
package com.norvarex.youyuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.UploadPhone;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.helper.EMChatUtil;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class PhoneDetailActivity extends BaseActivity{


	private TextView tv_name;
	private TextView tv_phone;

	/**
	 * Read from the "contact" extra in initData, which assumes the extra is present.
	 */
	private UploadPhone up;

	private User curUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cell_detail);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		tv_name = (TextView) findViewById(R.id.tv_cellname);
		tv_phone = (TextView) findViewById(R.id.tv_cellphone);
	}

	@Override
	public void initData() {
		curUser = MyApp.getInstance().getUser(0);
		up = (UploadPhone) getIntent().getSerializableExtra("contact");
		CommonUtil.setTextView(tv_name, up.getName());
		CommonUtil.setTextView(tv_phone, up.getTelephone());
	}

	@Override
	public void initListener() {
	}

	/**
	 * Both buttons share this handler and are told apart by view id; any other id does nothing.
	 */
	public void addContact(View v){
		switch (v.getId()) {
		// 添加到通讯录
		case R.id.bt_add_cell:
			sendReq();
			break;

		// 短信邀请
		case R.id.bt_send_sms:
			CommonUtil.openEditSms(this, up.getTelephone());
			break;
		}
	}

	private void sendReq() {
		RequestParams params = new RequestParams();
		params.put("telephone", up.getTelephone());
		params.put("account", curUser.getAccount());
		AHC.get("upphone/addPhone", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						showToast(R.string.add_succeed);
						// RESULT_OK lets PhoneActivity flag the row it opened; finish() does not
						// stop this callback, so the friend check below still runs.
						setResult(RESULT_OK);
						finish();
						
						//手机号相同的用户
						String userstr = response.optString("user");
						User user = JSON.parseObject(userstr, new TypeReference<User>(){});
						if(user!=null && curUser!=null){
							queryUser(curUser,user);
						}
						
					} else {
						showToastMsg(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				showToastRequestFail();
			}
		});
	}
	
	//查询与对方的好友关系,按结果发送添加请求
	private void queryUser(final User mUser , final User oUser) {
		// Works like the check in PhoneActivity but with a different toast for existing friends. A
		// failed request is ignored silently, and the check can run after this screen has already
		// finished.
		RequestParams params = new RequestParams();
		params.put("requestAccount", mUser.getAccount());
		params.put("account", oUser.getAccount());
		params.put("groupId", 1);
		AHC.get("user/friendInfo", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						sendAddRequest(mUser, oUser);
					} else if (AHC.codeEqualsOne(code)) {
						String groupId = response.optString("groupId");
						if (groupId.equals("1")) {
							showToast("已经是熟识圈好友");
						} else if (groupId.equals("2")) {
							sendAddRequest(mUser, oUser);
						} else if (groupId.equals("3")) {
							sendAddRequest(mUser, oUser);
						}
					} else {
						showToastMsg(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {

			}
		});
	}

	// 发送请求,给指定的对象
	private void sendAddRequest(User curUser, User oUser) {
		// Requires an EMChatUtil connection; the request goes to oUser.getMainAccount(), with the
		// sender's telephone in the identity text.
		if (EMChatUtil.isConnnected()) {
			if (oUser != null && curUser != null) {
				String identity = "来自通讯录:" + curUser.getTelephone();
				String reason = EMChatUtil.getReason(curUser.getGroupId(), curUser.getAccount(), oUser.getAccount(),
						"req", "0", identity);
				EMChatUtil.pushMsg(PhoneDetailActivity.this, oUser.getMainAccount(), reason, true);
			}
		} else {
			showToast(R.string.connecting);
		}
	}
	
}
