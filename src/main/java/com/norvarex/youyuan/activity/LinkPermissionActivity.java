/*
 * Screen with a single button that opens PhoneActivity, from which the user can go on to add a
 * phone number.
 */
package com.norvarex.youyuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.utils.Skip;

public class LinkPermissionActivity extends BaseActivity {
	private Button bt_add_phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_link_permission);
		
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		bt_add_phone = (Button) findViewById(R.id.bt_add_phone);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListener() {
		bt_add_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only navigation happens here; this screen stores no data and returns no result.
				Skip.skip(LinkPermissionActivity.this, PhoneActivity.class);
			}
		});
	}

}
