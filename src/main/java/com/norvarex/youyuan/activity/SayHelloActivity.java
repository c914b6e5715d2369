/*
 * Shows the say-hello screen: onCreate inflates act_say_hello and runs the base init sequence, in
 * which only initView does work, binding the et_info input.
 */
package com.norvarex.youyuan.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;

public class SayHelloActivity extends BaseActivity {
	private EditText et_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_say_hello);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		et_info = (EditText) findViewById(R.id.et_info);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {

	}
}
