/*
 * Request parameters for a like: which item is liked, a dynamic post or a square post depending on
 * type, who likes it, whose item it is, and the circle.
 */
package com.norvarex.youyuan.bean;

/**
 * 点赞（请求参数）
 */
public class SupportNumber {

    //动态ID或广场信息ID
    private String id;

    //0 动态 1 广场
    private String type;

    //点赞人账号
    private String account;

    //动态所有者账号
    private String myAccount;

    /**
     * The circle id, numbered as in User.groupId. It is boxed, so it may stay null.
     */
    private Integer groupId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * type holds the string "0" or "1", not a number, so compare it with equals.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMyAccount() {
        return myAccount;
    }

    public void setMyAccount(String myAccount) {
        this.myAccount = myAccount;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }
}
