/*
 * Orders User objects by their sort letters: equal letters give 0, "#" goes after everything else,
 * and the rest compare as strings. Sort letters must be non-null.
 */
package com.norvarex.youyuan.helper;

import com.norvarex.youyuan.bean.User;

import java.util.Comparator;

public class UserComparator implements Comparator<User> {

    @Override
    public int compare(User lhs, User rhs) {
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
