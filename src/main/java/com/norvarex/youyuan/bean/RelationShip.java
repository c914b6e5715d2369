/*
 * Describes one friend link from a sender account to a receiver account, with the circle it
 * belongs to and an optional remark.
 */
package com.norvarex.youyuan.bean;

/**
 * 好友关系
 */
public class RelationShip {

    private String senderAccount;

    private String receiverAccount;

    /**
     * The circle id, numbered as in User.groupId (1, 2 or 3). It is boxed, so it stays null when
     * unset.
     */
    private Integer groupId;

    //备注
    private String remark;

    public String getSenderAccount() {
        return senderAccount;
    }

    public void setSenderAccount(String senderAccount) {
        this.senderAccount = senderAccount;
    }

    public String getReceiverAccount() {
        return receiverAccount;
    }

    public void setReceiverAccount(String receiverAccount) {
        this.receiverAccount = receiverAccount;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
