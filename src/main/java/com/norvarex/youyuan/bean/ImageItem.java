/*
 * Holds one local image for a selectable, grouped list: its file path, a time string that serves
 * as the grouping key, the number of its group, and whether the user has picked it.
 */
package com.norvarex.youyuan.bean;

/**
 * 本地图片
 */
public class ImageItem {

    private String imagePath;

    //年月，用于分组
    private String time;

    //分组序号
    private int section;

    /**
     * A new item starts unselected, since a boolean field defaults to false.
     */
    private boolean selected;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
