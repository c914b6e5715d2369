/*
 * Sorts ImageItem objects by getTime in descending order by swapping the arguments to compareTo.
 */
package com.norvarex.youyuan.helper;

import com.norvarex.youyuan.bean.ImageItem;

import java.util.Comparator;

public class YMComparator implements Comparator<ImageItem> {
    @Override
    public int compare(ImageItem lhs, ImageItem rhs) {

        return rhs.getTime().compareTo(lhs.getTime());
    }
}
