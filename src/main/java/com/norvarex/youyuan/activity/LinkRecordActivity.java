/*
 * Shows the current user's link request records in a swipeable list and lets the user answer, open
 * or delete each one. onCreate calls initView, initData and initListener in that order;
 * initListener uses the adapter that initData creates, so the order matters. The current user
 * arrives in the intent. queryRequest fetches that user's records by account and fills in each
 * record's sender and receiver. Answering, deleting and refreshing each go through a separate
 * request and then refresh the same adapter.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.LinkListAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.bean.youYuanRequest;
import com.norvarex.youyuan.customview.DlgDelNormal;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.MyMap;
import com.norvarex.youyuan.utils.Skip;
import com.xj.swipemenulistview.SwipeMenuListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LinkRecordActivity extends BaseActivity {
	private SwipeMenuListView lv_record;
	private SwipeRefreshLayout swipeLayout;
	private LinkListAdapter adapter;
	/**
	 * Records bound to the adapter; queryRequest replaces this reference with the freshly parsed
	 * list.
	 */
	private List<youYuanRequest> list; 
	private User curUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_link_record);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		// This loading dialog is dismissed only in the callbacks of queryRequest.
		showLoadingDialog();
		lv_record = (SwipeMenuListView) findViewById(R.id.lv_link_record);
		// 设置样式
			swipeLayout = (SwipeRefreshLayout) findViewById(R.id.srl_link);
			// The spinner cycles through these four colours while a pull-to-refresh is showing.
			swipeLayout.setColorScheme(android.R.color.holo_blue_light,
					android.R.color.holo_red_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_green_light);
	}

	@Override
	public void initData() {
		// Without a "curUser" extra, no list or adapter is created and nothing is queried.
		curUser = (User) getIntent().getSerializableExtra("curUser");
		if(curUser!=null){
			list=new ArrayList<youYuanRequest>();
			adapter = new LinkListAdapter(this,list);
			lv_record.setAdapter(adapter);
			queryRequest();
		}
	}

	@Override
	public void initListener() {
		adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {
			@Override
			public void onItemClick(int position) {
				youYuanRequest yy = (youYuanRequest) adapter.getItem(position);
				// The status is set to "0" before the request is sent; sendResponseForYy puts it
				// back to "1" if the server rejects the request or it fails.
				yy.setStatus("0");
				sendResponseForYy(yy);
			}
		});
		lv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				youYuanRequest r = (youYuanRequest) adapter.getItem(position);
				// Only records with status "0" open the detail screen, passing the record as the
				// "yy" extra; any other status shows a waiting message.
				if(r.getStatus().equals("0")){
					Skip.skip(LinkRecordActivity.this, LinkDetailActivity.class, new Intent().putExtra("yy", r));
				}else{
					showToast(R.string.Waiting_identity);
				}
			}
		});
		lv_record.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				openDeletePromptDialog(position);
				// Returning true consumes the long press, so the normal item click does not fire
				// as well.
				return true;
			}
		});
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				 Handler handler = new Handler();
				// The query is sent after a 2000 ms delay. The spinner is cleared as soon as the
				// request is dispatched, not when the response arrives.
				handler.postDelayed(new Runnable() {
					public void run() {
						queryRequest();
						swipeLayout.setRefreshing(false);
					}
				}, 2000);

			}
		});
	}

	private void openDeletePromptDialog(final int position) {
		final DlgDelNormal dlg = new DlgDelNormal(LinkRecordActivity.this, R.style.Dialog_NoActionBar);
		dlg.setMessage("确定要删除这条内容吗？");
		dlg.bt_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up by the position captured when the dialog opened, at the
				// moment the user confirms.
				youYuanRequest req = (youYuanRequest) adapter.getItem(position);
				delYyReq(req);
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	private void sendResponseForYy(final youYuanRequest req) {
		// 网络
		Map<String, String> map = MyMap.getValueMap(req);
		RequestParams params = new RequestParams(map);
		AHC.get("link/updateYyReq", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if (code.equals("0")) {
						showToast(R.string.send_succeed);
						// Notifying the adapter is enough here, because the caller already set the
						// new status on this same record object.
						adapter.notifyDataSetChanged();
					} else {
						req.setStatus("1");
						showToast(R.string.send_fail);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				req.setStatus("1");
				showToastRequestFail();
			}
		});
	}
	private void delYyReq(final youYuanRequest req) {
		// 网络
		Map<String, String> map = MyMap.getValueMap(req);
		RequestParams params = new RequestParams(map);
		// This handler uses the failure callback that receives a JSON error body.
		AHC.get("link/delYyReq", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						// The record is removed locally only after the server returns code zero.
						list.remove(req);
						adapter.notifyDataSetChanged();
					} else {
						showToast(R.string.delete_fail);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				showToastRequestFail();
			}
		});
	}
	/**
	 * 查询当前用户的请求记录
	 */
	public void queryRequest() {
		// Does nothing when no current user was passed in.
		if(curUser!=null){
			RequestParams params = new RequestParams();
			params.put("account", curUser.getAccount());
			AHC.get("link/queryYouYuanValidate", params, new AHC.JsonHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						dismissLoadingDialog();
						// The response carries "list", a JSON array of records, and "user", the
						// current user as JSON.
						String yy = response.optString("list");
						logE("yy", yy);
						String userstr = response.optString("user");
						list = JSON.parseObject(yy,
								new TypeReference<List<youYuanRequest>>() {
								});
						User me = JSON.parseObject(userstr, User.class);
						if (list != null && me != null) {
							// getUser is compared with both account fields to decide the roles. If
							// its account equals senderAccount, it becomes the sender and "me" the
							// receiver; if it equals receiverAccount, the roles are reversed. If
							// neither matches, the record is left as parsed.
							for (int i = 0; i < list.size(); i++) {
								youYuanRequest yyr = list.get(i);
								User o = yyr.getUser();
								if (o.getAccount().equals(yyr.getSenderAccount())) {
									// 对方是发送者，me是接收者
									list.get(i).setSender(o);
									list.get(i).setReceiver(me);
								} else if (o.getAccount().equals(yyr.getReceiverAccount())) {
									// 对方是接收者，me是发送者
									list.get(i).setSender(me);
									list.get(i).setReceiver(o);
								}
							}
							adapter.setList(list);
						}
					} catch (Exception e) {
						// Parse errors are only printed; the loading dialog has already been
						// dismissed at the start of this callback.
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
	}
}
