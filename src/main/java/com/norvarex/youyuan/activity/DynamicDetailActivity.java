/*
 * Shows one dynamic from the intent extra "ud", with its author, time, text, images, likers and
 * comments. It lets the current user like or unlike it, comment, reply to a comment or to a reply,
 * and report it. When the extra "position" is missing, the dynamic is first fetched from
 * "dynamic/getDynamic"; otherwise updateView draws the passed object at once. Each server action
 * turns a bean into query parameters with MyMap.getValueMap and sends it through AHC.get; the like
 * and comment actions then edit the shared bean on a success code and refresh the adapters that
 * wrap its lists. Taps on comments and replies set tag, curCmtIndex and curReplyIndex, which the
 * send button reads to pick its request, and a screen opened with a position hands the edited bean
 * and that position back as its result.
 */
package com.norvarex.youyuan.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.DynamicCmtAdapter;
import com.norvarex.youyuan.adapter.DynamicImgAdapter;
import com.norvarex.youyuan.adapter.DynamicZanAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.CommentsDynamic;
import com.norvarex.youyuan.bean.ReportInfo;
import com.norvarex.youyuan.bean.SupportNumber;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.bean.UserDynamic;
import com.norvarex.youyuan.helper.EMChatUtil;
import com.norvarex.youyuan.helper.UserHelper;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.DeviceInfoUtil;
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

public class DynamicDetailActivity extends BaseActivity {
	

	/**
	 * Values of tag: COMMENT posts a top-level comment, REPLY answers the comment at curCmtIndex,
	 * and REPLY_REPLY answers the reply at curReplyIndex inside that comment.
	 */
	protected static final int COMMENT = 0;
	protected static final int REPLY = 1;
	protected static final int REPLY_REPLY = 2;
	public static final int RESULT_CODE_UP_DYNAMIC = 3;
	/**
	 * Set by the last tap on the comment box, a comment or a reply; the send button reads it and
	 * then sets it back to COMMENT, so the next send defaults to a new comment.
	 */
	protected int tag = COMMENT;
	private View rl_rootView;
	private int screenHeight = 0;//屏幕高度
	/**
	 * Set in initData to a third of screenHeight; a change in layout height larger than this is
	 * taken as the soft keyboard opening or closing.
	 */
	private int keyHeight = 0; //软件盘弹起后所占高度阀值
	private ImageView iv_avatar;
	private ImageView iv_sex;
	private TextView tv_nike;
	private TextView tv_time;
	private TextView tv_content;
	private GridView gv_images;
	private GridView gv_zan;
	private TextView iv_zan;
	private TextView iv_cmt_num;
	private ListView lv_comment;
	private EditText et_comment;
	private Button bt_comment_dynamic;
	/**
	 * The dynamic on screen; it is replaced by the server copy after getSingleDynamic, edited in
	 * place by successful like and comment requests, and returned to the caller by setResult.
	 */
	private UserDynamic bean;
	/**
	 * Author of the dynamic, taken from bean in updateView; like, comment and report requests use
	 * its groupId and account.
	 */
	private User oUser;
	/**
	 * Looked up in MyApp by the author's groupId minus one; its account is sent as the liker,
	 * commenter, replier and accuser.
	 */
	private User curUser;
	private TextView tv_comment;
	private DynamicImgAdapter adapterImages;
	private DynamicZanAdapter adapterZan;
	private DynamicCmtAdapter adapterCmt;
	/**
	 * Index into the comment list and index into that comment's reply list, saved by the tap
	 * handlers so the send button knows which item to answer.
	 */
	protected int curCmtIndex;
	protected int curReplyIndex;
	private RelativeLayout rl_body;
	/**
	 * Position extra from the intent, -1 when none was given; it chooses between fetching and
	 * direct display, and decides whether a result is returned.
	 */
	private int position;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dynamic_detail);
        
        // initView must run first because initData may call updateView, which writes into the
        // views found there.
        initView();
        initData();
        initListener();
	}

	@Override
	public void initView() {
		
		rl_rootView = findViewById(R.id.rl_root);
		rl_body = (RelativeLayout) findViewById(R.id.rl_body);
		iv_avatar = (ImageView) findViewById(R.id.msg_imageView1);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_nike = (TextView) findViewById(R.id.tv_nike);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		gv_images = (GridView) findViewById(R.id.gv_item_active);
		gv_zan = (GridView) findViewById(R.id.gv_zan);
		iv_zan = (TextView) findViewById(R.id.tv_zan);
		iv_cmt_num = (TextView) findViewById(R.id.tv_cmt_num);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		et_comment = (EditText) findViewById(R.id.et_comment);
		bt_comment_dynamic = (Button) findViewById(R.id.bt_dis_dynamic);
		// The body stays hidden until updateView has a dynamic to show, so a failed fetch leaves
		// it hidden.
		rl_body.setVisibility(View.GONE);
		
	}

	@Override
	public void initData() {
		screenHeight = DeviceInfoUtil.getScreenHeight(this);
		keyHeight = screenHeight/3;
		// -1 is the default when the extra is absent.
		position = getIntent().getIntExtra("position", -1);
		bean = (UserDynamic) getIntent().getSerializableExtra("ud");
		
		// Without a position, the passed object's fields serve only as query parameters, and the
		// full dynamic is loaded from the server.
		if (position==-1) {
			getSingleDynamic(bean);
		}else{
			
			updateView(bean);
		}
		
	}
	
	private void updateView(UserDynamic bean) {
		// A null dynamic leaves the body hidden and the author and user fields unset.
		if (bean == null) {
			return;
		}
		rl_body.setVisibility(View.VISIBLE);
		oUser = bean.getUser();
		// Example: an author with groupId 2 gives getUser(1). curUser has to be set here, before
		// the like check below and before any tap handler uses it.
		curUser = MyApp.getInstance().getUser(oUser.getGroupId()-1);
		
		// 头像
		GlideUtil.loadNormalAvatar(this, oUser.getAvatar(), iv_avatar);
		// 昵称
		CommonUtil.setTextView(tv_nike, oUser.getNickname());
		// 时间
		String time = MyDateUtil.getTimeDynamicString(bean.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
		CommonUtil.setTextView(tv_time, time);
		//内容
		CommonUtil.setTextView(tv_content, bean.getContent());
		//性别
		UserHelper.setSexImage(iv_sex, oUser.getSex());
		//图片
		ArrayList<String> imgs = (ArrayList<String>) StringUtil.getStringList(bean.getImg(),",");
		// A null list from StringUtil hides the image grid.
		if (imgs!=null) {
			gv_images.setVisibility(View.VISIBLE);
			adapterImages = new DynamicImgAdapter(this,imgs);
			gv_images.setAdapter(adapterImages);
		}else{
			gv_images.setVisibility(View.GONE);
		}
		//赞
		if (bean.getUserList()!=null) {
			for (User user : bean.getUserList()) {
				if (user.getAccount().equals(curUser.getAccount())) {
					iv_zan.setSelected(true);
				}
			}
			iv_zan.setText(String.valueOf(bean.getUserList().size()));
			addSupportAdapter(bean);
		}
		//评论
		if (bean.getcList()!=null) {
			CommonUtil.setTextView(iv_cmt_num, String.valueOf(bean.getcList().size()));
			addCmtAdapter(bean);
		}
	}

	private void getSingleDynamic(UserDynamic bean) {
		// The bean's fields, turned into a map, are the query parameters.
		Map<String, String> map = MyMap.getValueMap(bean);
		RequestParams params = new RequestParams(map);
		AHC.get("dynamic/getDynamic", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						// The parsed copy replaces the field, so later requests and the returned
						// result use the server's data.
						UserDynamic ud = JSON.parseObject(response.optString("ud"), UserDynamic.class);
						DynamicDetailActivity.this.bean = ud;
						updateView(ud);
					}else{
						showToast("获取动态失败");
					}
				} catch (Exception e) {
					// A parse or view error is only printed, and the body stays as it was.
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

	private void addSupportAdapter(final UserDynamic bean) {
		List<User> userList = bean.getUserList();
		// Only the first four likers show as avatars; with six likers, subList(0, 4) keeps indices
		// 0 to 3. subList is a view of the full list, so after an add or remove the adapter is
		// rebuilt here rather than notified.
		if (userList.size()>4) {
			userList = userList.subList(0, 4);
		}
		adapterZan = new DynamicZanAdapter(this,userList);
		gv_zan.setAdapter(adapterZan);
		adapterZan.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {
			@Override
			public void onItemClick(int position) {
				// Tapping any avatar opens the screen of all likers with the full list, not the
				// capped one.
				Skip.skip(DynamicDetailActivity.this, AllSupportActivity.class, 
						new Intent().putExtra("userList", (Serializable)bean.getUserList()));
			}
		});
	}

	@Override
	public void initListener() {
				
		CommonUtil.setEditTextTheLeastLengthListener(et_comment, bt_comment_dynamic,1);
		// 点击头像
		iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Skip.skip(DynamicDetailActivity.this, UserInfoActivity.class, 
						new Intent().putExtra("account", bean.getUser().getAccount()));
			}
		});

		//注册软键盘的弹起和关闭
		rl_rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// Compares the root's old and new bottom edge, skipping the zero values of a first
				// layout. Example: screenHeight 1920 gives keyHeight 640, so a bottom dropping
				// from 1920 to 1100 (820 pixels) counts as the keyboard opening. Both branches
				// only log.
				if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
					logE("OnLayoutChange", "监听到软键盘弹起...");
				} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
					logE("OnLayoutChange", "监听到软件盘关闭...");
				}
			}
		});

		//点赞
		iv_zan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The button's selected state, set by updateView and by the like requests, decides
				// whether this tap removes or adds the like.
				boolean isSupport = iv_zan.isSelected();
				
				SupportNumber sn = new SupportNumber();
				// groupId and myAccount come from the author and account from curUser; the same
				// object goes to the add or the delete request.
				sn.setGroupId(oUser.getGroupId());
				sn.setMyAccount(oUser.getAccount());
				sn.setType("0");
				sn.setAccount(curUser.getAccount());
				sn.setId(bean.getId());
				
				if (isSupport) {
					cancleSupport(sn);
				}else {
					addSupport(sn);
				}
			}
		});
		
		//评论
		tv_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tapping the comment box always starts a top-level comment, dropping any reply
				// target chosen before.
				tag=COMMENT;
				resetEditTextHint();
				popSoftKeyBoard();
			}
		});
		
		bt_comment_dynamic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The text and the current indices are captured before the resets below, which run
				// at once without waiting for the server, so the field is emptied even if the
				// request later fails.
				String content = et_comment.getText().toString();
				if (tag==COMMENT) {
					addComment(content);
				}else if (tag==REPLY) {
					addReply(curCmtIndex,content);
				}else if (tag==REPLY_REPLY) {
					addReplyToReply(curCmtIndex,curReplyIndex,content);
				}
				//重置tag
				tag=COMMENT;
				//清空输入内容
				et_comment.setText(null);
				//关闭软键盘
				CommonUtil.hideSoftInput(DynamicDetailActivity.this, et_comment);
				//重置编辑框hint
				resetEditTextHint();
			}
		});
	}

	protected void addReplyToReply(final int curCmtIndex, int curReplyIndex, String content) {
		
		final CommentsDynamic cd = (CommentsDynamic) adapterCmt.getItem(curCmtIndex);
		final CommentsDynamic repliedTo = cd.getrList().get(curReplyIndex);
		// The answered person is the writer of the tapped reply, while cdId keeps the new reply in
		// the thread of the top-level comment. Both items are read through the comment adapter,
		// which wraps bean's comment list, so the indices must still point at the entries tapped.
		final CommentsDynamic reply = new CommentsDynamic();
		// 动态id
		reply.setUdId(repliedTo.getUdId());
		// groupId
		reply.setGroupId(repliedTo.getCdRUser().getGroupId());
		// myAccount
		reply.setMyAccount(curUser.getAccount());
		// 被回复人（所回复的那条回复的作者）account
		reply.setCommentAccount(repliedTo.getReplyAccout());
		// 回复人（即自己）的account
		reply.setReplyAccout(curUser.getAccount());
		// 评论id
		reply.setCdId(cd.getId());
		// 内容
		reply.setContent(content);
		
		Map<String, String> map = MyMap.getValueMap(reply);
		RequestParams params = new RequestParams(map);
		AHC.get("dynamic/addCD", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if ("0".equals(code)) {
						// No server object is parsed. The local reply is shown with the tapped
						// reply's writer as the answered user and curUser as the writer, and it is
						// appended to that comment's reply list, which exists because the tapped
						// reply came from it.
						reply.setCdCUser(repliedTo.getCdRUser());
						reply.setCdRUser(curUser);
						bean.getcList().get(curCmtIndex).getrList().add(reply);
						adapterCmt.notifyDataSetChanged();
					}else{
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

	@Override
	public void back(View view) {
		// The back view and the system back key both go through setResult, which finishes the
		// activity.
		setResult();
	}
	
	public void report(View v) {
		
		//举报
		reportUser();
	}
	
	@Override
    public void onBackPressed() {
		setResult();
		super.onBackPressed();
    }
	
	public void setResult() {
		// Only a screen opened from a list position returns the edited dynamic and that position
		// as RESULT_OK data; without a position it just finishes.
		if (position!=-1) {
			setResult(RESULT_OK, new Intent().putExtra("ud", bean).putExtra("position", position));
		}
		finish();
	}

	/**
	 * 是重置editText的提示文字
	 */
	private void resetEditTextHint() {
		et_comment.setHint("我也说一句... ");
		
	}
	/**
	 * 弹出软件盘
	 */
	private void popSoftKeyBoard() {
		et_comment.requestFocus();
		CommonUtil.showSoftInput(this, et_comment);
	}

	/**
	 * 添加评论的adapter
	 */
	private void addCmtAdapter(final UserDynamic bean) {
		// The adapter wraps bean's own comment list, so appending to that list and calling
		// notifyDataSetChanged is enough to show a new comment or reply.
		adapterCmt = new DynamicCmtAdapter(this,bean.getcList());
		lv_comment.setAdapter(adapterCmt);
		adapterCmt.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {
			// A tap on a comment switches the send button to REPLY for that comment and puts its
			// author's nickname in the hint.
			@Override
			public void onItemClick(int position) {
				// 0-为评论 1-为回复
				DynamicDetailActivity.this.tag=REPLY;
				//弹出软键盘
				popSoftKeyBoard();
				CommentsDynamic cd = (CommentsDynamic) adapterCmt.getItem(position);
				//当前评论下的索引
				curCmtIndex = position;
				et_comment.setHint("回复 "+cd.getUser().getNickname());
			}
		});
		adapterCmt.setOnItemReplyClickListener(new DynamicCmtAdapter.OnItemReplyClickListener() {
			// A tap on a reply switches to REPLY_REPLY and saves both indices; the hint names that
			// reply's writer.
			@Override
			public void onItemReplyClick(int cmtIndex, int replyIndex) {
			
				//0-为评论 1-为回复  2-为回复回复
				DynamicDetailActivity.this.tag=REPLY_REPLY;
				//弹出软键盘
				popSoftKeyBoard();
				CommentsDynamic cd = (CommentsDynamic) adapterCmt.getItem(cmtIndex);
				CommentsDynamic reply = cd.getrList().get(replyIndex);
				//当前评论下的索引
				curCmtIndex = cmtIndex;
				//当前回复下的索引
				curReplyIndex = replyIndex;
				et_comment.setHint("回复 "+reply.getCdRUser().getNickname());
			}
		});
	}

	/**
	 * 添加动态下方的评论
	 * @param content 
	 */
	protected void addComment(String content) {
		
		// groupId and myAccount come from the dynamic's author, and the comment account from
		// curUser.
		final CommentsDynamic cd = new CommentsDynamic();
		// groupId
		cd.setGroupId(oUser.getGroupId());
		// myAccount
		cd.setMyAccount(oUser.getAccount());
		// 评论人account
		cd.setCommentAccount(curUser.getAccount());
		// 动态id
		cd.setUdId(bean.getId());
		// 内容
		cd.setContent(content);
		
		Map<String, String> map = MyMap.getValueMap(cd);
		RequestParams params = new RequestParams(map);
		AHC.get("dynamic/addCD", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if ("0".equals(code)) {
						// The server returns the stored comment, and curUser is attached as its
						// user so the row can show the writer.
						CommentsDynamic c = JSON.parseObject(response.getString("cd"), CommentsDynamic.class);
						c.setUser(curUser);
						// For the first comment on a dynamic, the list and its adapter are created
						// before the add, since the adapter wraps that same list.
						if (bean.getcList()==null) {
							List<CommentsDynamic> cdList = new ArrayList<CommentsDynamic>();
							bean.setcList(cdList);
							addCmtAdapter(bean);
						}
						bean.getcList().add(c);
						CommonUtil.setTextView(iv_cmt_num, String.valueOf(bean.getcList().size()));
						adapterCmt.notifyDataSetChanged();
					}else{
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
	 * 添加回复评论
	 * @param content 
	 */
	protected void addReply(int cmtIndex, String content) {
		
		// The reply targets the comment's author and carries the comment's id as cdId, so it is
		// listed under that comment.
		CommentsDynamic cd = (CommentsDynamic) adapterCmt.getItem(cmtIndex);
		final CommentsDynamic reply = new CommentsDynamic();
		// 动态id
		reply.setUdId(cd.getUdId());
		// groupId
		reply.setGroupId(cd.getUser().getGroupId());
		// myAccount
		reply.setMyAccount(cd.getUser().getAccount());
		// 评论人account
		reply.setCommentAccount(cd.getCommentAccount());
		// 回复人（即自己）的account
		reply.setReplyAccout(curUser.getAccount());
		// 评论id
		reply.setCdId(cd.getId());
		// 内容
		reply.setContent(content);
		
		Map<String, String> map = MyMap.getValueMap(reply);
		RequestParams params = new RequestParams(map);
		AHC.get("dynamic/addCD", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if ("0".equals(code)) {
						// As with a reply to a reply, the local object is shown instead of a
						// parsed one, with the comment's author as the answered user and curUser
						// as the writer.
						reply.setCdCUser(cd.getUser());
						reply.setCdRUser(curUser);
						// A comment with no replies yet gets a new list holding just this reply.
						if (cd.getrList()==null) {
							List<CommentsDynamic> rList = new ArrayList<CommentsDynamic>();
							rList.add(reply);
							bean.getcList().get(cmtIndex).setrList(rList);
						}else{
							bean.getcList().get(cmtIndex).getrList().add(reply);
						}
						adapterCmt.notifyDataSetChanged();
					}else{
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

	private void sendMs() {
		// Does nothing when curUser is the author. Otherwise a reason string with the author's
		// avatar is pushed through EMChatUtil to the author's main account.
		if (!oUser.getAccount().equals(curUser.getAccount())) {
			String avatar = oUser.getAvatar();
			String reason = EMChatUtil.getReason(curUser.getGroupId(),curUser.getAccount(),oUser.getAccount(),
					"dynamic",avatar,null);
			EMChatUtil.pushMsg(DynamicDetailActivity.this,  oUser.getMainAccount(), reason, false);
		}
	}

	
	/**
	 * 取消动态点赞
	 */
	protected void cancleSupport(final SupportNumber sn) {
		
		Map<String, String> map = MyMap.getValueMap(sn);
		RequestParams params = new RequestParams(map);
		AHC.get("support/deleteSupportNumber", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if ("0".equals(code)) {
						
						// Nothing changes if the list is null or holds no liker with curUser's
						// account, and the button then stays selected.
						if (bean.getUserList()==null) {
							return;
						}
						
						String account = curUser.getAccount();
						for (User u:bean.getUserList()) {
							if (u.getAccount().equals(account)) {
								// The break right after the removal is required, because
								// continuing the for-each over an ArrayList just changed would
								// throw ConcurrentModificationException.
								bean.getUserList().remove(u);
								iv_zan.setSelected(false);
								iv_zan.setText(String.valueOf(bean.getUserList().size()));
								addSupportAdapter(bean);
								break;
							}
						}
					}else{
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
	 * Sends the same SupportNumber as cancleSupport, but to the add endpoint.
	 */
	protected void addSupport(final SupportNumber sn) {
		Map<String, String> map = MyMap.getValueMap(sn);
		RequestParams params = new RequestParams(map);
		AHC.get("support/addSupportNumber", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if ("0".equals(code)) {
						// On the first like the list is created. The avatars are rebuilt after the
						// add, so they show at most the first four of the current likers.
						if (bean.getUserList()==null) {
							List<User> users = new ArrayList<User>();
							bean.setUserList(users );
							addSupportAdapter(bean);
						}
						iv_zan.setSelected(true);
						bean.getUserList().add(curUser);
						iv_zan.setText(String.valueOf(bean.getUserList().size()));
						addSupportAdapter(bean);
					}else{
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

	private void reportUser() {
		
		// The reasons come from a string array resource, and the first one is checked when the
		// dialog opens.
		final String[] resons = getResources().getStringArray(R.array.report_square);
		Dialog reportDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
		.setTitle(R.string.report)
		.setSingleChoiceItems(resons, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A change of choice is only logged; the checked position is read again when OK is
				// pressed.
				logE("setSingleChoiceItems", String.valueOf(which));
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取单选框中选中的举报类型,没有选中时用第一项
				which = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				if (which<0) {
					which=0;
				}
				logE("setPositiveButton", String.valueOf(which));
				
				// The chosen reason text is sent as content, with curUser as accuser and the
				// author as accused.
				ReportInfo info = new ReportInfo();
				info.setType("D");
				info.setId(bean.getId());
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
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// The server's message is shown whatever its code.
					showToastMsg(response);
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
}
