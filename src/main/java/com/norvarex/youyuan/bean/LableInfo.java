/*
 * A serializable holder for one tag, with its category in type and its text in lable.
 */
package com.norvarex.youyuan.bean;

import java.io.Serializable;

/**
 * 标签
 */
public class LableInfo implements Serializable {

    //标签分类
    private String type;

    /**
     * The tag text itself.
     */
    private String lable;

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
}
