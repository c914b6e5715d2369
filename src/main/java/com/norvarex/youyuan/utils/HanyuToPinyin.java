/*
 * Maps a name to an index letter by converting its first non-space character to pinyin with
 * pinyin4j and keeping that initial only if it falls in A to Z.
 */
package com.norvarex.youyuan.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Locale;

/**
 * 汉字转拼音
 */
public class HanyuToPinyin {

    /**
     * 名字第一个字的拼音首字母（大写 A-Z），其它字符或空名字返回 "#"
     */
    public static String hanziToCapital(String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            return "#";
        }
        char c = name.trim().charAt(0);
        String letter = String.valueOf(c);
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
        // pinyin4j returns null for characters that are not Chinese, so a Latin first letter is
        // kept as typed; 张 gives a pinyin string starting with "z" and so "Z", while "1" falls
        // through to "#".
        if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
            letter = pinyins[0].substring(0, 1);
        }
        letter = letter.toUpperCase(Locale.ENGLISH);
        if (letter.matches("[A-Z]")) {
            return letter;
        }
        return "#";
    }

}
