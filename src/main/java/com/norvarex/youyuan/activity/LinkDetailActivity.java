/*
 * Shows the sender and receiver of the request passed as the "yy" extra, with their nicknames and
 * avatars, and pages through groups of users that link/getYouyuanRelation returns for that
 * request. The pager gets an empty adapter right away; the request's success handler fills it
 * through setData and updates the "current/total" indicator, which the page listener keeps
 * current. Tapping either avatar opens UserInfoActivity with that user's account.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.bean.youYuanRequest;
import com.norvarex.youyuan.fragment.LinkDetailFrag;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.GlideUtil;
import com.norvarex.youyuan.utils.MyMap;
import com.norvarex.youyuan.utils.Skip;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import uk.co.senab.photoview.ui.HackyViewPager;

/**
 * 
 * 查看有缘在一块的人
 */
public class LinkDetailActivity extends BaseActivity {

	private ImageView iv_me, iv_other;
	private TextView tv_receiver, tv_sender, tv_indicator;
	private HackyViewPager mPager;
	private LinkPagerAdapter mAdapter;
	/**
	 * Each inner list is one page, shown by its own LinkDetailFrag.
	 */
	private List<List<User>> userLists;
	private User sender, receiver;// 发送者和接收者

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_link_pager);

		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		// Shown before the request starts; both the success and the failure handler dismiss it.
		showLoadingDialog();
		iv_me = (ImageView) findViewById(R.id.iv_me);
		iv_other = (ImageView) findViewById(R.id.iv_other);
		tv_sender = (TextView) findViewById(R.id.tv_me);
		tv_receiver = (TextView) findViewById(R.id.tv_other);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		tv_indicator = (TextView) findViewById(R.id.indicator);

		// Stays at "0/0" until data arrives.
		tv_indicator.setText("0/0");
	}

	@Override
	public void initData() {
		// The request is used directly, so this activity must be started with the "yy" extra.
		youYuanRequest r = (youYuanRequest) getIntent().getSerializableExtra("yy");
		sender = r.getSender();
		receiver = r.getReceiver();
		CommonUtil.setTextView(tv_sender, sender.getNickname());
		CommonUtil.setTextView(tv_receiver, receiver.getNickname());
		GlideUtil.loadNormalAvatar(this, sender.getAvatar(), iv_me);
		GlideUtil.loadNormalAvatar(this, receiver.getAvatar(), iv_other);
		queryYyResultAfterAgree(r);
		// userLists is still null here because the request is asynchronous; the adapter reports 0
		// pages until setData supplies the list.
		mAdapter = new LinkPagerAdapter(getSupportFragmentManager(),userLists);
		mPager.setAdapter(mAdapter);
	}

	@Override
	public void initListener() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Pages are shown counting from 1: position 2 of 5 pages passes 3 and 5 to the
				// format string.
				CharSequence text = getString(R.string.viewpager_indicator,
						(position + 1), mPager.getAdapter().getCount());
				tv_indicator.setText(text);
			}
		});
		iv_me.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Skip.skip(LinkDetailActivity.this,UserInfoActivity.class,new Intent().putExtra("account", sender.getAccount()));
			}
		});
		iv_other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Skip.skip(LinkDetailActivity.this,UserInfoActivity.class,new Intent().putExtra("account", receiver.getAccount()));
			}
		});
	}

	/** 查询有缘的结果 */
	private void queryYyResultAfterAgree(youYuanRequest r) {

		// The fields of the request, as a map, become the query parameters.
		Map<String, String> map = MyMap.getValueMap(r);
		RequestParams params = new RequestParams(map);
		AHC.get("link/getYouyuanRelation", params,
				new AHC.JsonHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Dismissed first, so the dialog closes even if parsing below throws.
							dismissLoadingDialog();
							String code = response.optString("code");
							if (AHC.codeEqualsZero(code)) {
								String yy = response.optString("list");
								userLists = JSON
										.parseObject(
												yy,
												new TypeReference<List<List<User>>>() {
												});
								if (userLists != null) {
									mAdapter.setData(userLists);
									// After new data the indicator is reset to page 1 with the new
									// page count.
									CharSequence text = getString(
											R.string.viewpager_indicator, 1,
											mPager.getAdapter().getCount());
									tv_indicator.setText(text);
								}
							} else {
								// A non-zero code shows the server's message instead of loading
								// pages.
								showToastMsg(response);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String errorResponse, Throwable throwable) {
						dismissLoadingDialog();
						showToastRequestFail();
					}
				});

	}

	/**
	 * fragment pager adapter
	 */
	private class LinkPagerAdapter extends FragmentStatePagerAdapter {
		// 放的二级list的数据
		public List<List<User>> pages;

		public LinkPagerAdapter(FragmentManager fm, List<List<User>> pages) {
			super(fm);
			this.pages = pages;
		}

		public void setData(List<List<User>> pages) {
			this.pages = pages;
			// Makes the pager ask getCount and getItem again so the new pages appear.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reports no pages while pages is still null.
			return pages == null ? 0 : pages.size();
		}

		@Override
		public Fragment getItem(int position) {
			List<User> users = pages.get(position);
			return LinkDetailFrag.newInstance(users);
		}
	}

}
