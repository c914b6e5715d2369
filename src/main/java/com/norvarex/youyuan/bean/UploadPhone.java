/*
 * One address-book contact in a letter-indexed list: its name, phone number, the initial used to
 * sort it, and whether it has already been uploaded.
 */
package com.norvarex.youyuan.bean;

import java.io.Serializable;

/**
 * 通讯录联系人
 */
public class UploadPhone implements Serializable {

    private String name;

    private String telephone;

    //拼音首字母，客户端排序用
    private String sortLetters;

    //是否已上传（添加）
    private boolean uploaded;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * A newly created contact counts as not uploaded, since the boolean field defaults to false.
     */
    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
