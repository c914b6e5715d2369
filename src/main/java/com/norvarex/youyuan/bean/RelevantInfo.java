/*
 * Plain data holder for a notice about a user dynamic. It holds the related ids, the owner and the
 * other account, a string type, creation time and a seen status, plus the other person's User and
 * the UserDynamic it concerns. Unlike CommentsDynamic, it does not implement Serializable.
 */
package com.norvarex.youyuan.bean;

public class RelevantInfo {

	//相关信息ID
	private String rId;

	//用户动态ID
	private String udId;

	//用户评论ID
	private String cdId;

	//最新用户评论ID
	private String newCd;

	//动态关系表
	private Integer groupId;

	//动态所有者手机号
	private String myAccount;

	//另一个人手机号
	private String otherAccount;

	//0.其他  1.赞
	private String type;

	private String createTime;

	//状态，是否被查看过
	private String status;

	//查询到另一个人的userInfo
	private User user;

	private UserDynamic ud;

	public String getrId() {
		return rId;
	}

	public void setrId(String rId) {
		this.rId = rId;
	}

	public String getUdId() {
		return udId;
	}

	public void setUdId(String udId) {
		this.udId = udId;
	}

	public String getCdId() {
		return cdId;
	}

	public void setCdId(String cdId) {
		this.cdId = cdId;
	}

	public String getMyAccount() {
		return myAccount;
	}

	public void setMyAccount(String myAccount) {
		this.myAccount = myAccount;
	}

	public String getOtherAccount() {
		return otherAccount;
	}

	public void setOtherAccount(String otherAccount) {
		this.otherAccount = otherAccount;
	}

	/**
	 * Boxed Integer that is null when unset; unboxing it to int would throw NullPointerException.
	 */
	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	//0.其他  1.赞
	public static final String TYPE_OTHER = "0";
	/**
	 * type holds these values as strings, so compare with equals: TYPE_ZAN.equals(getType()) is
	 * true for "1" and false for null.
	 */
	public static final String TYPE_ZAN = "1";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	//返回创建时间
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	//返回消息是否被查看
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public UserDynamic getUd() {
		return ud;
	}

	public void setUd(UserDynamic ud) {
		this.ud = ud;
	}

	public String getNewCd() {
		return newCd;
	}

	public void setNewCd(String newCd) {
		this.newCd = newCd;
	}

}
