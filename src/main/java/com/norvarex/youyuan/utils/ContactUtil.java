/*
 * Reads every phone row from the device contacts into UploadPhone items with a cleaned number and
 * a trimmed name. The query walks phone rows rather than contacts, so a contact with several
 * numbers yields one item per number.
 */
package com.norvarex.youyuan.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.norvarex.youyuan.bean.UploadPhone;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录
 */
public class ContactUtil {

    /**
     * 读取通讯录中的姓名和手机号（去掉空格、横线和 +86）。没有名字的用号码作名字，没有号码的不要。
     */
    public static List<UploadPhone> queryPeoples(Context context) {
        List<UploadPhone> list = new ArrayList<UploadPhone>();
        String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER };
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, null);
        // A null cursor yields an empty list; the method returns a list on every path.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // Whitespace and hyphens are stripped first so the prefix check sees them joined;
                // "+86 10-2" becomes "+86102" and then "102".
                number = number.replaceAll("[\\s-]", "");
                if (number.startsWith("+86")) {
                    number = number.substring(3);
                }
                // Checked again because a number made only of "+86" or separators is empty after
                // cleaning.
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                    // The name falls back to the cleaned number, which has no spaces, so trimming
                    // it below leaves it unchanged.
                    name = number;
                }
                UploadPhone up = new UploadPhone();
                up.setName(name.trim());
                up.setTelephone(number);
                list.add(up);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

}
