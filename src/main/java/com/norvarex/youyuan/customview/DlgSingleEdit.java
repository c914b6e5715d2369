/*
 * Shows a centered dialog with one text field, a cancel button that dismisses it, and a public
 * confirm button for the caller's action. The field and the confirm button go to a CommonUtil
 * length listener with a least length of 1. The caller reads the entered text from the public
 * field, typically from inside its confirm handler.
 */
package com.norvarex.youyuan.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.utils.CommonUtil;

public class DlgSingleEdit extends Dialog{
	/**
	 * Public so the caller's confirm handler can read the entered text.
	 */
	public EditText et_info;
	private Button bt_negative;
	public Button bt_positive;
	public DlgSingleEdit(Context context, int theme) {
		super(context,theme);
		init();
	}
	private void init() {
		// 获取Dialog布局
		setContentView(R.layout.dlg_alert_info);
		// 获取界面组件
		et_info = (EditText) findViewById(R.id.et_info);
		bt_negative = (Button) findViewById(R.id.bt_cancel);
		bt_positive = (Button) findViewById(R.id.bt_confirm);
		// 设置显示效果
		Window window = getWindow();
			WindowManager.LayoutParams wmlp = window.getAttributes();
			wmlp.gravity = Gravity.CENTER;
			window.setAttributes(wmlp);
			// Called after both views are looked up, because it needs the field and the button as
			// non-null references.
			CommonUtil.setEditTextTheLeastLengthListener(et_info,bt_positive,1);
			// 注册相应事件
		bt_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * 设置Dialog标题
	 * @param strTitle
	 */
	public void setMyTitle(String strTitle) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// A null or empty title leaves the layout's title text as it is.
		if (!TextUtils.isEmpty(strTitle)) {
			tv_title.setText(strTitle);
		}
	}
}
