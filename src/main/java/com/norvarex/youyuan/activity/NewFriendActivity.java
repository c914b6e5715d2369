/*
 * Shows stored friend-request messages for the current circle and lets the user answer them.
 * initData loads the messages from the local database, marks them read and builds a
 * swipe-to-delete list. Depending on the message's type content, a row's default button either
 * adds the sender as a friend or raises intimacy to a target circle. A successful server reply
 * marks the message answered locally, pushes a "res" chat message back to the sender and
 * broadcasts "refresh.friendList". MainActivity.currentCircle must be 1 to 3 here, because
 * resetView uses it minus one to index three-entry arrays.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.ReqListAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.bean.Msg;
import com.norvarex.youyuan.database.LiteOrmUtil;
import com.norvarex.youyuan.helper.EMChatUtil;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.Skip;
import com.xj.swipemenulistview.SwipeMenu;
import com.xj.swipemenulistview.SwipeMenuCreator;
import com.xj.swipemenulistview.SwipeMenuListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

/**
 * 好友管理
 *
 */
public class NewFriendActivity extends BaseActivity {

	private List<Msg> reqs;
	private ReqListAdapter adapter;
	private SwipeMenuCreator creator;
	private SwipeMenuListView lv_request;
	private EditText et_account;
	private ImageView iv_tag;
	private TextView tv_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_new_friend);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		lv_request = (SwipeMenuListView) findViewById(R.id.lv_reqs);
		et_account = (EditText)findViewById(R.id.et_search_account_tag);
		iv_tag = (ImageView)findViewById(R.id.iv_new_friend_tag);
		tv_tag = (TextView)findViewById(R.id.tv_new_friend_tag);
		et_account.setCursorVisible(false);
	}

	@Override
	public void initData() {
		// The index is currentCircle minus one. For example, circle 2 gives index 1, which selects
		// the second hint, the second point text and the erdu icon.
		resetView(MainActivity.currentCircle - 1);
		reqs = LiteOrmUtil.getMsgs(MainActivity.currentCircle);
		logE("reqs-num", String.valueOf(reqs.size()));
		// Every loaded message is marked readed in memory. Only the _status column is then written
		// back, and only when at least one message was loaded.
		int size = reqs.size();
		for (int i = 0; i < size; i++) {
			reqs.get(i).setStatus("readed");
		}
		if(size > 0){
			logE("update-num", String.valueOf(LiteOrmUtil.updateMsg(reqs, "_status")));
		}
		adapter = new ReqListAdapter(this, reqs);
		lv_request.setAdapter(adapter);
		creator = CommonUtil.getCreatorForDelete(this);
		lv_request.setMenuCreator(creator);
	}

	@Override
	public void initListener() {
		// listener item click event
		lv_request.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The item is read before it is removed, so its id is still at hand for the
				// database delete.
				Msg msg = (Msg)adapter.getItem(position);
				adapter.remove(position);
				logE("id", String.valueOf(msg.id));
				LiteOrmUtil.deleteMsg(msg.id);
			}
		});

		lv_request.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the profile of the request's fAccount.
				Msg msg = (Msg) adapter.getItem(position);
				Skip.skip(NewFriendActivity.this, UserInfoActivity.class,
						new Intent().putExtra("account", String.valueOf(msg.getfAccount())));
			}

		});
		adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {
			@Override
			public void onItemClick(int position) {
				// Type content "0" is a plain friend request. "1" and "2" raise intimacy, with
				// that number as the target circle. Any other value does nothing.
				Msg msg = reqs.get(position);
				String type = msg.getTypeContent();
				if (type.equals("0")) {
					queryUser(msg);
				} else if (type.equals("1")) {
					raiseShip(msg, 1);
				} else if (type.equals("2")) {
					raiseShip(msg, 2);
				}
			}
		});
		
		et_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Skip.skip(NewFriendActivity.this, SearchActivity.class);
			}
		});
		
		iv_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Circle 1 opens PhoneActivity and circle 2 opens ErDuPeopleActivity. Any other
				// value opens the nearby list.
				if (MainActivity.currentCircle == 1) {
					Skip.skip(NewFriendActivity.this, PhoneActivity.class);
				} else if(MainActivity.currentCircle == 2) {
					Skip.skip(NewFriendActivity.this, ErDuPeopleActivity.class);
				}else{
					Skip.skip(NewFriendActivity.this, NearPersonActivity.class);
				}
			}
		});
	}
	
	private void resetView(int index){
		String[] hints = getResources().getStringArray(R.array.search_account_hint);
		String[] points = getResources().getStringArray(R.array.search_account_hint_point);
		et_account.setHint(hints[index]);
		int[] tags = {R.drawable.ic_new_friend_phone, R.drawable.ic_new_friend_erdu, R.drawable.ic_new_friend_near};
		iv_tag.setImageResource(tags[index]);
		CommonUtil.setTextView(tv_tag, points[index]);
	}

	/**
	 * Checks whether the two accounts are already related before adding. Code one returns the
	 * existing groupId. If it equals the message's circle, a toast names that circle (groupId 3
	 * shows circles[2]); a different circle still goes on to addFriend. A non-numeric groupId
	 * throws and is caught with only a stack trace.
	 */
	private void queryUser(final Msg msg) {
		RequestParams params = new RequestParams();
		params.put("requestAccount", msg.getfAccount());
		params.put("account", msg.gettAccount());
		params.put("groupId", msg.getCircle());
		AHC.get("user/friendInfo", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						addFriend(msg);
					} else if (AHC.codeEqualsOne(code)){
						int groupId = Integer.valueOf(response.optString("groupId"));
						if (msg.getCircle() == groupId) {
							String[] circles = getResources().getStringArray(R.array.circles);
							showToast("已经是" + circles[groupId - 1] + "圈好友");
						} else {
							addFriend(msg);
						}
					} else{
						showToastMsg(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				showToastRequestFail();

			}
		});
	}
	
	/**
	 * fAccount is sent as sender and tAccount as receiver, in the message's circle.
	 */
	private void addFriend(final Msg msg){
		RequestParams mParams = new RequestParams();
		mParams.put("senderAccount", msg.getfAccount());
		mParams.put("receiverAccount", msg.gettAccount());
		mParams.put("groupId", msg.getCircle());
		AHC.get("rs/addFriend", mParams, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {							
						showToast(R.string.add_succeed);						
						// The local status update runs first, then the reply push, then a second
						// list-refresh broadcast after the one inside updateMsg.
						updateMsg(msg);
						sendResponceMsg(msg);
						sendBroadcast(new Intent("refresh.friendList"));
					} else {
						showToast(R.string.add_fail);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				showToastRequestFail();

			}
		});
	}
	
	private void raiseShip(final Msg msg,int targetCircle){
		RequestParams params = new RequestParams();
		params.put("senderAccount", msg.getfAccount());
		params.put("receiverAccount", msg.gettAccount());					
		params.put("groupId", msg.getCircle());
		// id carries the target circle, while groupId is the circle the request came from.
		params.put("id", targetCircle);			
		
		AHC.get("user/improveIntimacy", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						showToast("提升亲密度成功");
						updateMsg(msg);
						sendResponceMsg(msg);
						sendBroadcast(new Intent("refresh.friendList"));
					} else {
						showToastMsg(response);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				showToastRequestFail();
			}
		});
	}

	private void updateMsg(Msg msg){
		// Type "res" marks the message answered. The adapter is refreshed before the row is saved,
		// and the database result is only logged.
		msg.setType("res");
		adapter.notifyDataSetChanged();
		logE("updateMsg", String.valueOf(LiteOrmUtil.updateMsg(msg)));
		logE("id", String.valueOf(msg.id));
		sendBroadcast(new Intent("refresh.friendList"));
	}
	
	private void sendResponceMsg(Msg msg){
		// With no chat connection the reply is neither sent nor queued. The user only sees a
		// connecting toast, and the local update has already happened.
		if (EMChatUtil.isConnnected()) {
			// 给对方回复消息
			String reason = EMChatUtil.getReason(msg.getCircle(), msg.gettAccount(), msg.getfAccount(), "res", msg.getTypeContent(), msg.getBody());
			EMChatUtil.pushMsg(this, msg.getFromJID(), reason, true);
		} else {
			showToast(R.string.connecting);
		}
	}
}
