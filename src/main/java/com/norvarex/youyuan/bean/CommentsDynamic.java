/*
 * Serializable data holder for one comment on a user dynamic. It carries the ids that link the
 * comment to the dynamic and to a reply target, the accounts and User records of the owner,
 * commenter and replied-to person, and the text and creation time. rList nests further
 * CommentsDynamic objects, so a comment with its replies forms a tree of any depth. Serialising an
 * instance also serialises the nested Users and the list, so those must be serializable too.
 */
package com.norvarex.youyuan.bean;

import java.io.Serializable;
import java.util.List;

public class CommentsDynamic implements Serializable {

	/**
	 * 主键 用于回复功能中的标示
	 */
	private String id;

	/**
	 * 用户动态ID
	 */
	private String udId;

	//用户评论ID
	private String cdId;

	//动态关系表
	private Integer groupId;

	//动态所有者手机号
	private String myAccount;

	//动态所有者信息
	private User user;

	//评论人手机号
	private String commentAccount;

	//被评论人手机号
	private String replyAccout;

	//评论人信息
	private User cdCUser;

	//被评论人信息
	private User cdRUser;

	//list 递归
	private List<CommentsDynamic> rList;

	//评论内容
	private String content;

	//创建时间
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	/**
	 * Returns the boxed Integer, which is null when unset; unboxing it to int would then throw
	 * NullPointerException.
	 */
	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public String getMyAccount() {
		return myAccount;
	}

	public void setMyAccount(String myAccount) {
		this.myAccount = myAccount;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getCdCUser() {
		return cdCUser;
	}

	public void setCdCUser(User cdCUser) {
		this.cdCUser = cdCUser;
	}

	public User getCdRUser() {
		return cdRUser;
	}

	public void setCdRUser(User cdRUser) {
		this.cdRUser = cdRUser;
	}

	/**
	 * Null unless setrList was called. Callers walking replies recursively should expect null as
	 * well as empty lists.
	 */
	public List<CommentsDynamic> getrList() {
		return rList;
	}

	public void setrList(List<CommentsDynamic> rList) {
		this.rList = rList;
	}

	public String getCommentAccount() {
		return commentAccount;
	}

	public void setCommentAccount(String commentAccount) {
		this.commentAccount = commentAccount;
	}

	public String getReplyAccout() {
		return replyAccout;
	}

	public void setReplyAccout(String replyAccout) {
		this.replyAccout = replyAccout;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
