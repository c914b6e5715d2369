/*
 * One connection request between a sender account and a receiver account. It carries the request's
 * status, the profile of the other party in user, and full profiles of both sides in sender and
 * receiver.
 */
package com.norvarex.youyuan.bean;

import java.io.Serializable;

/**
 * 找连系（有缘）请求
 */
public class youYuanRequest implements Serializable {

    //请求ID
    private String id;

    private String senderAccount;

    private String receiverAccount;

    //0 已同意，其它 等待验证
    private String status;

    //对方的信息
    private User user;

    //发送者、接收者信息，由客户端填入
    private User sender;

    private User receiver;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    /**
     * status is a string where "0" means accepted. The test "0".equals(status) checks it and still
     * returns false instead of failing when status is null.
     */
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

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public User getReceiver() {
        return receiver;
    }

    public void setReceiver(User receiver) {
        this.receiver = receiver;
    }
}
