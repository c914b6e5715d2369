/*
 * Finishes password recovery for the phone number passed in as "phone". An SMS code is sent as
 * soon as the screen opens and again whenever the send button is pressed. Three text watchers set
 * flags, and setNextButtonEnable enables the done button only when all three are true. Pressing
 * done first validates the SMS code on the server, then checks locally that the two passwords
 * match, and only then calls resetPassword. On success it saves the new password in preferences
 * and goes back to LoginActivity.
 */
package com.norvarex.youyuan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.helper.SendIdentify;
import com.norvarex.youyuan.helper.SharedPreferencesHelper;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.Skip;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 忘记密码页面
 *
 */
public class ForgetPassword_2_Activity extends BaseActivity {

	private EditText et_idenfNum;
	private EditText et_password;
	private EditText et_passwordAgain;
	private Button bt_sendIdentify;
	private Button bt_done;
	
	private TextView tv_phoneNum;
	private ImageView iv_visible;
	
	
	/**
	 * These flags are set by the watchers in initListener and combined in setNextButtonEnable.
	 */
	protected boolean haveIdentify;
	protected boolean havePassword;
	protected boolean havePasswordAgain;
	
	private String telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forget_2);
		
		initView();
		initData();
		initListener();
	}
	
	@Override
	public void initView() {
		tv_phoneNum = (TextView) findViewById(R.id.tv_phoneNum);
		et_idenfNum = (EditText) findViewById(R.id.et_idenfnum);
		et_password = (EditText) findViewById(R.id.et_password);
		et_passwordAgain = (EditText) findViewById(R.id.et_password_again);
		bt_sendIdentify = (Button) findViewById(R.id.bt_sendcode);
		bt_done = (Button) findViewById(R.id.bt_done);
		iv_visible  = (ImageView) findViewById(R.id.iv_eye);
		
		// The send button starts disabled, and it is handed to SendIdentify.uploadIdentify on
		// every send.
		bt_sendIdentify.setEnabled(false);
	}

	@Override
	public void initData() {
		telephone = getIntent().getStringExtra("phone");
		// If the "phone" extra is missing, telephone is null and the concatenation appends the
		// text "null".
		tv_phoneNum.setText(tv_phoneNum.getText().toString() + telephone);
		
		//发送短信
		sendPhoneIdentifyNum();
	}

	@Override
	public void initListener() {

		CommonUtil.setEdittextInputTypePassword(et_password);
		CommonUtil.setEdittextInputTypePassword(et_passwordAgain);
		
		bt_sendIdentify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendPhoneIdentifyNum();
			}
		});
		
		bt_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goonNext();
			}
		});
		
		//验证码监听
		et_idenfNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The code must be exactly 6 characters long; 5 or 7 leaves the done button
				// disabled.
				if(s.length() == 6){
					haveIdentify = true;
				}else{
					haveIdentify = false;
				}
				setNextButtonEnable();
			}
		});
		
		//密码
		et_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The length must be from 6 to 15 inclusive: "abcdef" passes and a 16-character
				// entry fails.
				if(s.length() >= 6 && s.length() <= 15){
					havePassword = true;
				}else{
					havePassword = false;
				}
				setNextButtonEnable();
			}
		});

		//确认密码
		et_passwordAgain.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked here; whether the two entries match is checked in
				// goonNext after the server accepts the code.
				if(s.length() >= 6 && s.length() <= 15){
					havePasswordAgain = true;
				}else{
					havePasswordAgain = false;
				}
				setNextButtonEnable();
			}
		});

		//密码是否可见
		iv_visible.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same icon is passed to both calls, so one tap switches the visibility of
				// both fields.
				CommonUtil.setPasswordVisible(et_password, iv_visible);
				CommonUtil.setPasswordVisible(et_passwordAgain, iv_visible);
			}
		});
	}
	
	private void setNextButtonEnable() {
		// For example, a valid code and password but a 5-character confirmation keeps the button
		// disabled.
		if(haveIdentify && havePassword && havePasswordAgain){
			bt_done.setEnabled(true);
		}else{
			bt_done.setEnabled(false);
		}
	}
	
	/**
	 * 下一步
	 */
	private void goonNext() {
        String identify = et_idenfNum.getText().toString();
		
		RequestParams reqparams = new RequestParams();
		reqparams.put("telphone", telephone);
		reqparams.put("code", identify);

		
		AHC.get("sms/codeValidation", reqparams, new AHC.JsonHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if(AHC.codeEqualsZero(code)){
						String password = et_password.getText().toString();
						String passwordAgain = et_passwordAgain.getText().toString();
						
						// A mismatch shows a toast and stops here, so no reset request is sent.
						if(!password.equals(passwordAgain)){
							showToast(R.string.password_not_the_same);
							return;
						}
						
						// At this point both entries are equal, so passing passwordAgain is the
						// same as passing password.
						resetPassword(passwordAgain);
					}else {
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

	private void resetPassword(final String password) {
		RequestParams reqparams = new RequestParams();
		reqparams.put("telephone", telephone);
		reqparams.put("password", password);

		
		AHC.post("user/resetPasswd", reqparams, new AHC.JsonHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if(AHC.codeEqualsZero(code)){
						
						//保存密码
						SharedPreferencesHelper.savePassword(ForgetPassword_2_Activity.this, password);
						
						showToast(R.string.password_reset_and_reLogin);
						Skip.skipClearTop(ForgetPassword_2_Activity.this, LoginActivity.class);
					}else {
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
	
	private void sendPhoneIdentifyNum() {
		
		// The request uses the telephone taken from the intent in initData.
		SendIdentify.uploadIdentify(this, telephone ,bt_sendIdentify);
	}

}
