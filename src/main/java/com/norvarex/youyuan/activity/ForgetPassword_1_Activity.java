/*
 * Starts password recovery: the user enters a phone number and the send button asks the server
 * whether that number is registered. A "zero" code shows an unregistered-number toast and stays on
 * this screen. Any other code opens ForgetPassword_2_Activity with the number under "phone".
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.Skip;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 忘记密码页面
 *
 */
public class ForgetPassword_1_Activity extends BaseActivity {

	private EditText et_phone;
	
	private Button bt_sendIdentify;
	
	protected boolean havePhone;
	
	private String telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forget_1);
		
		initView();
		initData();
		initListener();
	}
	
	@Override
	public void initView() {
		bt_sendIdentify = (Button) findViewById(R.id.bt_sendcode);
		et_phone = (EditText) findViewById(R.id.et_phone);
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initListener() {
		
		//验证手机号码格式
		CommonUtil.setEditTextPhoneListener(et_phone,bt_sendIdentify);
		
		bt_sendIdentify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendPhoneIdentifyNum();
			}
		});
		
	}
	
	private void sendPhoneIdentifyNum() {
		// The number is kept in a field so the response callback can pass it to the next screen.
		telephone = et_phone.getText().toString();
		
		RequestParams reqparams = new RequestParams();
		reqparams.put("telephone", telephone);
		
		AHC.get("user/existPhone", reqparams, new AHC.JsonHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					String code = response.optString("code");
					// Only "zero" counts as unregistered. Every other code, whatever its meaning,
					// moves on to step two.
					if(AHC.codeEqualsZero(code)){
						showToast(R.string.cellphone_number_unregister);
					}else{
						Skip.skip(ForgetPassword_1_Activity.this,ForgetPassword_2_Activity.class, new Intent().putExtra("phone", telephone));
					}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				showToastRequestFail();
			}
		});
	}
}
