/*
 * Wraps one LiteOrm instance on "liteorm.db" for looking up users by account and for storing and
 * querying Msg records. The instance is created and put in debug mode when the class first loads.
 * The Msg queries filter by recipient, comparing _toJID with EMChatUtil.getCurrentUser(), and can
 * narrow further by circle. Inserts, updates and deletes go straight to the same instance.
 */
package com.norvarex.youyuan.database;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.Msg;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.helper.EMChatUtil;

import java.util.List;

/**
 * 
 * @describe LiteOrm数据库帮助类
 * 
 */
public class LiteOrmUtil {
	private static final String DATABASE_NAME = "liteorm.db";
	/**
	 * Created during class loading from MyApp.context, so that context must already be set when
	 * any method here is first used.
	 */
	public static LiteOrm liteOrm = LiteOrm.newSingleInstance(MyApp.context, DATABASE_NAME);

	static {
		liteOrm.setDebugged(true);// for debug
	}

	public static LiteOrm getInstance(){
		return liteOrm;
	}
	/**
	 * 根据账号 查询用户
	 * @param account
	 * @return
	 */
	public static User query(String account){
		QueryBuilder qb = new QueryBuilder(User.class)
		.whereEquals("_account", account);
		List<User> list = LiteOrmUtil.getInstance().query(qb);
		// Only the first matching row is returned. Null means no user has that account.
		if (list!= null && list.size()>0) {
			return list.get(0);
		}else{
			return null;
		}
	}
	/*消息相关操作：
	 */
	
	/*
	 * 查询当前用户所有接受到的点赞，评论，喜欢讯息
	 */
	public static List<Msg> getAllMsgs(){
		QueryBuilder qb=new QueryBuilder(Msg.class)
		.whereEquals("_toJID", EMChatUtil.getCurrentUser());
		List<Msg> msgs=LiteOrmUtil.getInstance().query(qb);
		return msgs;
	}
	/**
	 * 查询当前用户指定circle的所有接受到的讯息
	 * @param circle
	 * @return
	 */
	public static List<Msg> getMsgs(int circle){
		// Both conditions are ANDed. For example, circle 2 returns only rows addressed to the
		// current user whose _circle is 2.
		QueryBuilder qb=new QueryBuilder(Msg.class)
		.where(WhereBuilder.create()
				.equals("_toJID", EMChatUtil.getCurrentUser())
				.andEquals("_circle", circle));
		List<Msg> msgs=LiteOrmUtil.getInstance().query(qb);
		return msgs;
	}
	/**
	 * 新增讯息
	 * @param msg
	 * @return
	 */
	public static long insertMsg(Msg msg) {
		return LiteOrmUtil.getInstance().insert(msg);
	}
	/**
	 * 更新消息
	 * @param msg
	 * @return
	 */
	public static int updateMsg(Msg msg){
		return LiteOrmUtil.getInstance().update(msg);
	}
	/**
	 * 删除一条讯息
	 * @param msg_Id
	 */
	public static void deleteMsg(long msg_Id){
		// Deletes rows whose _id equals msg_Id. An id with no row deletes nothing.
		LiteOrmUtil.getInstance().delete(Msg.class, WhereBuilder.create()
				.equals("_id", msg_Id));
	}
	/**
	 * 查询所有讯息
	 * @return
	 */
	public static List<Msg> getMessagesList() {
		// Returns every stored Msg, whoever it was sent to, unlike getAllMsgs.
		List<Msg> msgs=LiteOrmUtil.getInstance().query(Msg.class);
		return msgs;
	}
	
		/**
		 * 更新讯息的指定列
		 * @param msgs
		 * @param columnName
		 * @return
		 */
	public static int updateMsg(List<Msg> msgs,String columnName){
		// Writes only the named column of each Msg in the list. ConflictAlgorithm.Fail makes a
		// constraint conflict end the update with an error.
		ColumnsValue cv= new ColumnsValue(new String[] { columnName });
		return LiteOrmUtil.getInstance().update(msgs, cv, ConflictAlgorithm.Fail);
	}
	
}
