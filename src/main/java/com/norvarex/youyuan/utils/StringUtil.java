/*
 * Splits text into an array or a modifiable list. For null or empty input it returns null, not an
 * empty result.
 */
package com.norvarex.youyuan.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 字符串拆分
 */
public class StringUtil {

    /**
     * 按 separator 拆分，s 为空时返回 null
     */
    public static String[] getStringArray(String s, String separator) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        // separator is a regular expression, so "." or "|" must be escaped. Trailing empty pieces
        // are dropped, so "a,b," gives two items.
        return s.split(separator);
    }

    /**
     * 按 separator 拆分为 ArrayList，s 为空时返回 null
     */
    public static List<String> getStringList(String s, String separator) {
        String[] array = getStringArray(s, separator);
        if (array == null) {
            return null;
        }
        return new ArrayList<String>(Arrays.asList(array));
    }

}
