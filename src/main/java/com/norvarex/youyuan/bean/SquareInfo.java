/*
 * One public square post as it comes from the server, with its id, the author's account and
 * profile, category and tag, body text, demand, location, images, creation time and the users who
 * liked it. Several fields pack more than one value into a string. address holds latitude and
 * longitude joined by a comma, imgUrl holds comma-separated image URLs, and lable carries an
 * amount for the reward category. The class is Serializable and User is too, so a whole post,
 * including its nested profiles, can be serialized.
 */
package com.norvarex.youyuan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广场信息
 */
public class SquareInfo implements Serializable {

    //广场信息ID
    private String sId;

    //发布者账号
    private String account;

    //发布者信息
    private User user;

    //分类
    private String type;

    //标签（悬赏分类为金额）
    private String lable;

    /**
     * The main text of the post.
     */
    private String content;

    //需求
    private String demand;

    //位置 "纬度,经度"
    private String address;

    //图片地址，逗号分隔
    private String imgUrl;

    //创建时间 yyyy-MM-dd HH:mm:ss
    private String createTime;

    //点赞的人，null 表示没有
    private List<User> userList;

    /**
     * The accessor names keep the lower-case s of sId, so they read getsId and setsId rather than
     * getSId.
     */
    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDemand() {
        return demand;
    }

    public void setDemand(String demand) {
        this.demand = demand;
    }

    /**
     * To get the two coordinates, split the value at the comma: the latitude comes first, then the
     * longitude.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * This returns null, not an empty list, when nobody has liked the post, so check for null
     * before iterating.
     */
    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }
}
