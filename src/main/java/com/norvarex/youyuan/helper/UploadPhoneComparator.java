/*
 * Orders UploadPhone entries by their sort letters using String.compareTo, except that "#" always
 * sorts after every other letter; for example "A" against "#" returns -1. Sort letters must be
 * non-null.
 */
package com.norvarex.youyuan.helper;

import com.norvarex.youyuan.bean.UploadPhone;

import java.util.Comparator;

public class UploadPhoneComparator implements Comparator<UploadPhone> {

    @Override
    public int compare(UploadPhone lhs, UploadPhone rhs) {
        if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
            return 0;
        } else if (rhs.getSortLetters().equals("#")) {
            return -1;
        } else if (lhs.getSortLetters().equals("#")) {
            return 1;
        } else {
            return lhs.getSortLetters().compareTo(rhs.getSortLetters());
        }
    }
}
