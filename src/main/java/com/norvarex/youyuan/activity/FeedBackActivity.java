/*
 * Takes the feedback text and sends it to the server as a report of type "F". The report is filed
 * under the account and group of the user for the current circle. When the server answers with a
 * zero code, the page shows a thank-you toast and closes. Otherwise the page stays open so the
 * text can be sent again. The right text in the title bar acts as the submit button, and the input
 * is checked before any request is made.
 */
package com.norvarex.youyuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.ReportInfo;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.MyMap;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity {

	private EditText et_feedback;
	private TextView tv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feedback);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		// The title bar's right text is the only trigger for sending.
		tv_right = (TextView) findViewById(R.id.tv_base_title_right_text);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input made only of spaces counts as empty and is
				// rejected here.
				String content = et_feedback.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showToast("请输入反馈内容");
					return;
				}
				sendFeedBack(content);
			}
		});
	}

	/**
	 * 反馈存为一条举报,举报人是当前用户
	 */
	private void sendFeedBack(String content) {
		// MainActivity.currentCircle runs from 1 to 3, so the index runs from 0 to 2; for example,
		// circle 2 reads getUser(1).
		User curUser = MyApp.getInstance().getUser(MainActivity.currentCircle - 1);
		ReportInfo info = new ReportInfo();
		info.setType("F");
		info.setAccuser(curUser.getAccount());
		info.setGroupId(curUser.getGroupId());
		info.setContent(content);
		// The request parameters are built from the bean's values, so type, accuser, group and
		// content all travel as query fields.
		RequestParams params = new RequestParams(MyMap.getValueMap(info));
		AHC.get("report/addReport", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Only a zero code closes the page. Any other code shows the server's "msg" and
				// leaves the text in place.
				if (AHC.codeEqualsZero(response.optString("code"))) {
					showToast("反馈成功,谢谢");
					finish();
				} else {
					showToastMsg(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// A network or HTTP failure shows the generic failure toast, and the typed text is
				// kept.
				showToastRequestFail();
			}
		});
	}
}
