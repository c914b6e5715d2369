/*
 * Profile of one account in one circle. It serves both as the server's JSON shape and as a row of
 * the local user table handled by LiteOrm. The primary key is account, with AssignType.BY_MYSELF,
 * so the app must set account before a row is saved; nothing generates it. Fields without @Column,
 * namely password, distance and sortLetters, live only in memory and in requests. They are never
 * written to the table. The class is Serializable, so a whole profile can go through Java
 * serialization.
 */
package com.norvarex.youyuan.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;

/**
 * 用户（某一个圈子的账号资料），对应user表。
 * 属性名即服务器 JSON 的 key 和请求参数名；带 @Column 的字段存入本地数据库。
 */
@Table("user")
public class User implements Serializable {

    //账号：熟识圈7位，友好圈 "a"+主账号，脉连圈 "m"+主账号
    @PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
    @Column(value = COL_ACCOUNT)
    private String account;
    public static final String COL_ACCOUNT = "_account";

    //主账号（聊天账号），同一个人的三个圈子账号相同
    @Column(value = "_mainAccount")
    private String mainAccount;

    /**
     * The phone number, stored in its own column.
     */
    @Column(value = "_telephone")
    private String telephone;

    //只由客户端发送
    private String password;

    @Column(value = "_nickname")
    private String nickname;

    //头像地址
    @Column(value = "_avatar")
    private String avatar;

    //男 / 女
    @Column(value = "_sex")
    private String sex;

    @Column(value = "_birthday")
    private String birthday;

    //"省 市"
    @Column(value = "_location")
    private String location;

    @Column(value = "_hometown")
    private String hometown;

    @Column(value = "_signature")
    private String signature;

    //标签 "a,b,c"
    @Column(value = "_lable")
    private String lable;

    //好友备注
    @Column(value = "_remark")
    private String remark;

    //所属圈子 1 熟识圈 2 友好圈 3 脉连圈
    @Column(value = "_groupId")
    private Integer groupId;

    //距离（附近的人），单位km
    private String distance;

    //拼音首字母，客户端排序用
    private String sortLetters;

    /**
     * account differs in each circle (see the prefix rules above), so one person can own a
     * separate row for each circle.
     */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMainAccount() {
        return mainAccount;
    }

    public void setMainAccount(String mainAccount) {
        this.mainAccount = mainAccount;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * lable is a single comma-joined string; split it on commas to get the separate tags.
     */
    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * This is a boxed Integer that may be null. Unboxing it into an int without a null check
     * throws NullPointerException.
     */
    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    /**
     * distance and sortLetters are not columns, so their values are lost when a profile is saved
     * and then read back from the table.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * This holds the letter used to sort and group profiles in lists on the client.
     */
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
