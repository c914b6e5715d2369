/*
 * Makes six-digit verification codes and asks the server to text a code to a phone number. A local
 * send limit gates the request, and a resend countdown runs on the button.
 */
package com.norvarex.youyuan.helper;

import android.content.Context;
import android.widget.Button;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.ToastManager;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.MyTimeCount;

import cz.msebera.android.httpclient.Header;

import java.security.SecureRandom;

import org.json.JSONObject;

public class SendIdentify {
	
	/**
	 * nextDouble is in [0,1), so k is 0–999999; values under 100000 get 100000 added, which gives
	 * 100000–999999. For k = 4321 the code is "104321". This method only returns the string;
	 * nothing is sent here.
	 */
	public static String sendIdentifyCode() {
		SecureRandom rd = new SecureRandom();
		int k = (int) (rd.nextDouble() * 1000000);
		if (k < 100000) {
			k = k + 100000;
		}
		String identifyCode = String.valueOf(k);
		return identifyCode;
	}

	public static void uploadIdentify(final Context context,String phone,final Button bt_sendIdentify) {
		// The SharedPreferences check gates the request; when it refuses, only the limit toast
		// shows.
		if (SharedPreferencesHelper.ifCanSendIdentifyingCode(context)) {
			RequestParams reqparams = new RequestParams();
			reqparams.put("telphone", phone);
			AHC.get("sms/sms", reqparams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// Server code "0" means success: the button then counts down 120000 ms in
						// 1000 ms ticks with the "重新发送" text. Any other code shows the server's
						// msg.
						if (response.optString("code").equals("0")) {
							ToastManager.showToast(context,
									R.string.identity_code_sended);
							MyTimeCount time = new MyTimeCount(120000,1000);
							time.setButton(bt_sendIdentify, "重新发送");
							time.start();
						}else {
							ToastManager.showToast(context, response.optString("msg"));
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					ToastManager.showToastRequestFailOnActivity(context);
				}
			});
		} else {
			ToastManager.showToast(context, R.string.identity_code_send_limit);
		}
	}
}
