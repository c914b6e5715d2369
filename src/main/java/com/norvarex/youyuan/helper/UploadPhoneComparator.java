package com.norvarex.youyuan.helper;

import com.norvarex.youyuan.bean.UploadPhone;

import java.util.Comparator;

public class UploadPhoneComparator implements Comparator<UploadPhone> {

    @Override
    public int compare(UploadPhone lhs, UploadPhone rhs) {
        if (rhs.getSortLetters().equals("#")) {
            return -1;
        } else if (lhs.getSortLetters().equals("#")) {
            return 1;
        } else {
            return lhs.getSortLetters().compareTo(rhs.getSortLetters());
        }
    }
}
