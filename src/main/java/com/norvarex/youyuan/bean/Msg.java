/*
 * LiteOrm entity mapped to the message table, one row per message. Every persisted field names its
 * column through a COL_ constant with a leading underscore, so renaming a constant's value renames
 * the database column. fromJID, type, toJID, fAccount and tAccount carry @NotNull, while body,
 * circle, typeContent and status may be null. Further string constants list the values that type
 * and status are meant to hold. Unprefixed key names such as fAccount and status are not used by
 * any column.
 */
package com.norvarex.youyuan.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;

/**
 * 对应message表
 */
@Table("message")
public class Msg implements Serializable {
	/**
	 * AUTO_INCREMENT has the database assign the key on insert; a newly built Msg holds 0 here.
	 */
	@Column(value = COL_ID)
	@PrimaryKey(PrimaryKey.AssignType.AUTO_INCREMENT)
	public long id;
	public static final String COL_ID = "_id";

	@NotNull
	@Column(value = COL_FROMJID)
	public String fromJID;
	public static final String COL_FROMJID = "_fromJID";

	@NotNull
	@Column(value = COL_TYPE)
	public String type;
	public static final String COL_TYPE = "_type";

	@NotNull
	@Column(value = COL_TOJID)
	public String toJID;
	public static final String COL_TOJID = "_toJID";

	//消息内容
	@Column(value = COL_BODY)
	public String body;
	public static final String COL_BODY = "_body";

	//动态小圈
	@Column(value = COL_CIRLCE)
	public Integer circle;
	/**
	 * The constant keeps the COL_CIRLCE spelling. The column itself is _circle, while CIRCLE_FROM
	 * is the bare key circle.
	 */
	public static final String COL_CIRLCE = "_circle";
	public static final String CIRCLE_FROM = "circle";

	@Column(value = COL_TYPECONTENT)
	public String typeContent;
	public static final String COL_TYPECONTENT = "_typeContent";

	@NotNull
	@Column(value = COL_FACCOUNT)
	public String fAccount;
	public static final String COL_FACCOUNT = "_fAccount";
	public static final String FROM = "fAccount";

	@NotNull
	@Column(value = COL_TACCOUNT)
	public String tAccount;
	public static final String COL_TACCOUNT = "_tAccount";
	public static final String TO = "tAccount";

	@Column(value = COL_STATUS)
	public String status;
	public static final String COL_STATUS = "_status";
	public static final String STATUS = "status";

	/**
	 * A primitive long, so an unset time is stored as 0 rather than null.
	 */
	@Column(value = COL_TIME)
	public long time;
	public static final String COL_TIME = "_time";

	//消息类型
	//请求
	public static final String TYPE_REQ = "req";
	//回复
	public static final String TYPE_RESPONCE = "res";
	public static final String TYPE = "type";
	//动态通知
	public static final String TYPE_DYNAMIC = "dynamic";

	//请求加好友
	public static final String REQ_ADD = "0";

	//是否提醒 阅读 删除数据库
	public static final String RAISE_CLOSE = "1";
	//提醒 阅读 保留数据库
	public static final String RAISE_FRIEND = "2";

	//阅读
	public static final String STATUS_READED = "readed";

	//未读
	public static final String STATUS_UNREAD = "unread";

	public Msg() {
		super();
	}

	/**
	 * Assigns all eleven fields in declaration order. With eight String parameters, swapping type
	 * and toJID, or fAccount and tAccount, still compiles without complaint.
	 */
	public Msg(long id, String fromJID, String type, String toJID, String body, Integer circle,
			String typeContent, String fAccount, String tAccount, String status, long time) {
		super();
		this.id = id;
		this.fromJID = fromJID;
		this.type = type;
		this.toJID = toJID;
		this.body = body;
		this.circle = circle;
		this.typeContent = typeContent;
		this.fAccount = fAccount;
		this.tAccount = tAccount;
		this.status = status;
		this.time = time;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFromJID() {
		return fromJID;
	}

	public void setFromJID(String fromJID) {
		this.fromJID = fromJID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getToJID() {
		return toJID;
	}

	public void setToJID(String toJID) {
		this.toJID = toJID;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Integer getCircle() {
		return circle;
	}

	public void setCircle(Integer circle) {
		this.circle = circle;
	}

	public String getTypeContent() {
		return typeContent;
	}

	public void setTypeContent(String typeContent) {
		this.typeContent = typeContent;
	}

	public String getfAccount() {
		return fAccount;
	}

	public void setfAccount(String fAccount) {
		this.fAccount = fAccount;
	}

	public String gettAccount() {
		return tAccount;
	}

	public void settAccount(String tAccount) {
		this.tAccount = tAccount;
	}

}
