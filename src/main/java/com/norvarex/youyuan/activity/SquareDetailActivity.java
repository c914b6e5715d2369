/*
 * Shows one square post passed in the "bean" extra, with its list position, and lets the viewer
 * like or unlike it, delete it when it is their own, and report it. initData loads the post, its
 * liker list and the current user, and it must run before initListener because the click handlers
 * read them. Like and unlike replies edit userList, the count and the avatar grid in place.
 * Leaving the screen returns the possibly changed bean with its position. A successful delete
 * returns a delete flag instead, which SquareCategoryActivity uses to remove its row rather than
 * replace it.
 */
package com.norvarex.youyuan.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.DynamicImgAdapter;
import com.norvarex.youyuan.adapter.DynamicZanAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.ReportInfo;
import com.norvarex.youyuan.bean.SquareInfo;
import com.norvarex.youyuan.bean.SupportNumber;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.customview.DlgDelNormal;
import com.norvarex.youyuan.customview.NoScrollGridView;
import com.norvarex.youyuan.helper.UserHelper;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.GlideUtil;
import com.norvarex.youyuan.utils.MyDateUtil;
import com.norvarex.youyuan.utils.MyMap;
import com.norvarex.youyuan.utils.Skip;
import com.norvarex.youyuan.utils.StringUtil;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SquareDetailActivity extends BaseActivity {
	public static final int RESULT_CODE_UP_DYNAMIC = 3;
	private ImageView iv_avatar;
	private ImageView iv_sex;
	private TextView tv_nike;
	private TextView tv_time;
	private TextView tv_delete;
	private TextView tv_location;
	private TextView tv_content;
	private GridView gv_images;
	private TextView tv_lable_tag;
	private TextView tv_tag;
	private TextView tv_demand;
	private TextView tv_zan;
	private GridView gv_zan;
	private SquareInfo bean;
	/**
	 * Row index in the caller's list, sent back unchanged in every result.
	 */
	private int position;
	private User curUser;
	/**
	 * The post's author, used for the header, the avatar click and the report.
	 */
	private User oUser;
	private List<User> userList;
	private DynamicZanAdapter adapterZan;

	protected int tag = CONTENT_COMMENT;
	protected static final int CONTENT_REPLY = 1;
	protected static final int CONTENT_COMMENT = 2;
	protected int curCmtIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_square_detail);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_nike = (TextView) findViewById(R.id.tv_nike);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_content = (TextView) findViewById(R.id.tv_content);
		gv_images = (GridView) findViewById(R.id.gv_item_active);
		tv_lable_tag = (TextView) findViewById(R.id.tv_square_tag);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tv_demand = (TextView) findViewById(R.id.tv_demand);
		tv_zan = (TextView) findViewById(R.id.tv_zan);
		gv_zan = (NoScrollGridView) findViewById(R.id.gv_zan);
	}

	@Override
	public void initData() {
		// curUser is compared by account with the author and the likers, and its account is sent
		// in like and report requests.
		curUser = MyApp.getInstance().getUser(2);
		// The caller must pass a non-null bean that has a user, since every following line reads
		// it.
		bean = (SquareInfo) getIntent().getSerializableExtra("bean");
		position = getIntent().getIntExtra("position", 0);
		oUser = bean.getUser();

		GlideUtil.loadNormalAvatar(this, oUser.getAvatar(), iv_avatar);
		CommonUtil.setTextView(tv_nike, oUser.getNickname());
		UserHelper.setSexImage(iv_sex, oUser.getSex());
		String time = MyDateUtil.getTimeDynamicString(bean.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
		CommonUtil.setTextView(tv_time, time);

		// Delete is offered only when the author's account equals curUser's.
		if (oUser.getAccount().equals(curUser.getAccount())) {
			tv_delete.setVisibility(View.VISIBLE);
		} else {
			tv_delete.setVisibility(View.GONE);
		}

		// Only a null address hides the location; an empty string still shows the view.
		if (bean.getAddress() == null) {
			tv_location.setVisibility(View.GONE);
		} else {
			tv_location.setVisibility(View.VISIBLE);
			tv_location.setText(bean.getAddress());
		}

		CommonUtil.setTextView(tv_content, bean.getContent());

		String[] types = getResources().getStringArray(R.array.square_titles);
		String type = bean.getType();
		int index = 0;
		// Finds the post type's position in square_titles, leaving index at 0 when nothing
		// matches. The same position picks the label title, so a type equal to types[2] shows
		// tags[2], and square_lable_title needs at least as many entries as square_titles.
		for (int i = 0; i < types.length; i++) {
			if (type.equals(types[i])) {
				index = i;
				break;
			}
		}
		String[] tags = getResources().getStringArray(R.array.square_lable_title);
		tv_lable_tag.setText(tags[index]);
		CommonUtil.setTextView(tv_tag, bean.getLable());

		CommonUtil.setTextView(tv_demand, bean.getDemand());

		// The image URLs are split on commas, and a null result hides the image grid.
		ArrayList<String> imgs = (ArrayList<String>) StringUtil.getStringList(bean.getImgUrl(), ",");
		if (imgs == null) {
			gv_images.setVisibility(View.GONE);
		} else {
			gv_images.setVisibility(View.VISIBLE);
			DynamicImgAdapter adapterImages = new DynamicImgAdapter(this, imgs);
			gv_images.setAdapter(adapterImages);
		}

		// From here on, userList and the bean's list are the same object, so a change made through
		// either shows in both and in the bean returned by setResult.
		userList = bean.getUserList();
		int num = 0;
		if (userList != null) {
			num = userList.size();
		}
		tv_zan.setText(String.valueOf(num));
		// The like button starts selected if curUser's account is among the likers; the avatar
		// grid is built only when a liker list exists.
		if (userList != null) {
			for (User user : userList) {
				if (user.getAccount().equals(curUser.getAccount())) {
					tv_zan.setSelected(true);
				}
			}
			addSupportAdapter();
		}

	}

	private void addSupportAdapter() {
		// 头像数据适配
		adapterZan = new DynamicZanAdapter(this, bean.getUserList());
		gv_zan.setAdapter(adapterZan);
		// Any avatar click opens AllSupportActivity with the full liker list, whatever position
		// was clicked.
		adapterZan.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {
			@Override
			public void onItemClick(int position) {
				Skip.skip(SquareDetailActivity.this, AllSupportActivity.class, new Intent().putExtra("userList", (Serializable) bean.getUserList()));
			}
		});
	}

	@Override
	public void initListener() {
		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDeletePromptDialog(bean);
			}
		});
		tv_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state decides the request: selected means curUser already likes the
				// post, so a click removes the like, otherwise it adds one. The state flips only
				// when the server replies with code zero.
				boolean isSupport = tv_zan.isSelected();
				SupportNumber sn = new SupportNumber();
				sn.setType("1");
				sn.setAccount(curUser.getAccount());
				sn.setId(bean.getsId());
				if (isSupport) {
					cancleSupport(sn);
				} else {
					addSupport(sn);
				}
			}
		});
		iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Skip.skip(SquareDetailActivity.this, UserInfoActivity.class, new Intent().putExtra("account", bean.getUser().getAccount()));
			}
		});

	}

	public void report(View view) {
		reportUser();
	}

	@Override
	public void back(View view) {
		setResult();
	}

	@Override
	public void onBackPressed() {
		setResult();
		super.onBackPressed();
	}

	/**
	 * Sends the current bean and its position back with RESULT_OK and no delete flag, so
	 * SquareCategoryActivity replaces its row with this bean and keeps like changes, then closes
	 * the screen.
	 */
	public void setResult() {
		setResult(RESULT_OK, new Intent().putExtra("bean", bean).putExtra("position", position));
		finish();
	}

	private void openDeletePromptDialog(final SquareInfo bean) {
		final DlgDelNormal dlg = new DlgDelNormal(this, R.style.Dialog_NoActionBar);
		dlg.setMessage("确定要删除这条内容吗？");
		// The delete request is sent only after the dialog's positive button is pressed.
		dlg.bt_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delSquareInfo(bean);
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	protected void delSquareInfo(final SquareInfo bean) {
		// The request parameters are built from the bean's values through MyMap.getValueMap.
		Map<String, String> map = MyMap.getValueMap(bean);
		RequestParams params = new RequestParams(map);
		AHC.get("square/delSquare", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						// The result carries delete and position but no bean, and
						// SquareCategoryActivity removes the row at that position; any other code
						// leaves the screen open with a failure toast.
						setResult(RESULT_OK, new Intent().putExtra("delete", true).putExtra("position", position));
						finish();
					} else {
						showToast(R.string.delete_fail);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				showToastRequestFail();
			}

		});
	}

	protected void cancleSupport(final SupportNumber sn) {
		Map<String, String> map = MyMap.getValueMap(sn);
		RequestParams params = new RequestParams(map);
		AHC.get("support/deleteSupportNumber", params, new AHC.JsonHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						String account = sn.getAccount();
						// The removal inside the for-each is followed at once by a return, so the
						// iterator is never advanced after the list changes. If curUser's account
						// is not in the list, nothing on screen changes.
						for (User user : userList) {
							if (user.getAccount().equals(account)) {
								userList.remove(user);
								tv_zan.setSelected(false);
								tv_zan.setText(String.valueOf(userList.size()));
								adapterZan.notifyDataSetChanged();
								return;
							}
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

	protected void addSupport(final SupportNumber sn) {
		Map<String, String> map = MyMap.getValueMap(sn);
		RequestParams params = new RequestParams(map);
		AHC.get("support/addSupportNumber", params, new AHC.JsonHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						tv_zan.setSelected(true);
						// A post with no likers has neither a list nor an adapter yet, so the
						// first like creates the list, attaches it to the bean and builds the
						// grid, taking the count from 0 to 1.
						if (userList == null) {
							userList = new ArrayList<>();
							userList.add(curUser);
							bean.setUserList(userList);
							tv_zan.setText(String.valueOf(userList.size()));
							addSupportAdapter();
						} else {
							// bean.getUserList() is the same list as userList, so the count read
							// next already includes curUser; for example, 2 becomes 3.
							bean.getUserList().add(curUser);
							tv_zan.setText(String.valueOf(userList.size()));
							adapterZan.notifyDataSetChanged();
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
				// On failure the like state, count and grid stay as they were.
				showToastRequestFail();
			}
		});
	}

	// -------------------- 举报Begin--------------------
	/**
	 * 弹出dialog选择举报类型
	 */
	private void reportUser() {
		// Reasons come from report_square, and the first one is preselected; the chosen string
		// itself becomes the report content.
		String[] resons = getResources().getStringArray(R.array.report_square);
		Dialog reportDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.report)
				// 设置标题
				.setSingleChoiceItems(resons, 0, new DialogInterface.OnClickListener() {// 单选框
							@Override
							public void onClick(DialogInterface dialog, int which) {
								logE("setSingleChoiceItems", which + "");
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {// 取消按钮
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {// 确定按钮
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 取单选框中选中的举报类型
								which = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
								// The button's which is not the list choice, so it is replaced by
								// the checked row; -1, meaning nothing checked, falls back to the
								// first reason.
								if (which < 0) {
									which = 0;
								}
								logE("setPositiveButton", which + "");
								ReportInfo info = new ReportInfo();
								// The report names the post by id, curUser as accuser, and the
								// author with the author's group id as accused.
								info.setType("S");
								info.setId(bean.getsId());
								info.setAccuser(curUser.getAccount());
								info.setAccused(oUser.getAccount());
								info.setGroupId(oUser.getGroupId());
								info.setContent(resons[which]);
								startReport(info);
							}
						}).create();
		reportDialog.show();
	}

	private void startReport(ReportInfo info) {
		Map<String, String> map = MyMap.getValueMap(info);
		RequestParams params = new RequestParams(map);
		AHC.get("report/addReport", params, new AHC.JsonHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// showToastMsg is called for every reply, whatever its code.
					showToastMsg(response);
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
	// -------------------- 举报End--------------------
}
