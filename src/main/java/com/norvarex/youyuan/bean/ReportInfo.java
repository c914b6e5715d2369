/*
 * Request parameters for a report: what kind of thing is reported, its id, who reports whom, the
 * circle involved, and the reason given.
 */
package com.norvarex.youyuan.bean;

/**
 * 举报（请求参数）
 */
public class ReportInfo {

    //D 动态 S 广场 A 用户
    private String type;

    //被举报的动态或广场信息ID
    private String id;

    //举报人账号
    private String accuser;

    //被举报人账号
    private String accused;

    /**
     * The circle of the accounts involved, numbered as in User.groupId. It is boxed, so it may be
     * null.
     */
    private Integer groupId;

    //举报理由
    private String content;

    /**
     * type is a one-letter string, so compare it with equals, not ==.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccuser() {
        return accuser;
    }

    public void setAccuser(String accuser) {
        this.accuser = accuser;
    }

    public String getAccused() {
        return accused;
    }

    public void setAccused(String accused) {
        this.accused = accused;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
