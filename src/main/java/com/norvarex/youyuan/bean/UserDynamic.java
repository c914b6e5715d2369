/*
 * One user post as the server returns it, carrying the author's account and the circle it was
 * posted in, the author's profile for that circle, the text, comma-separated image URLs, the
 * creation time, and the lists of likers and comments. Both lists are null rather than empty when
 * there are none. The class is Serializable, so serializing a post also needs User and
 * CommentsDynamic to be serializable; otherwise a NotSerializableException is thrown.
 */
package com.norvarex.youyuan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户动态
 */
public class UserDynamic implements Serializable {

    //动态ID
    private String id;

    //发布者账号
    private String account;

    //所属圈子
    private Integer groupId;

    //发布者信息（该圈子的资料）
    private User user;

    //内容
    private String content;

    //图片地址，逗号分隔
    private String img;

    //创建时间 yyyy-MM-dd HH:mm:ss
    private String createTime;

    //点赞的人，null 表示没有
    private List<User> userList;

    //评论，null 表示没有
    private List<CommentsDynamic> cList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * img is a single string; split it on commas to get the separate image URLs.
     */
    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * This is null when the post has no likes, so check for null before iterating.
     */
    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    /**
     * The accessor names keep the lower-case c of cList, giving getcList and setcList.
     */
    public List<CommentsDynamic> getcList() {
        return cList;
    }

    public void setcList(List<CommentsDynamic> cList) {
        this.cList = cList;
    }
}
