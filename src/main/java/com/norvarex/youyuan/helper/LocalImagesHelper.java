/*
 * Loads every image the media store lists on external storage into the static imageList, newest
 * first, and formats each item's added time as year and month. Callers read imageList directly
 * after initData, and each call replaces it with a new list.
 */
package com.norvarex.youyuan.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.norvarex.youyuan.bean.ImageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 本机相册图片
 */
public class LocalImagesHelper {

    /** 本机图片，第一次initData之前为null */
    public static List<ImageItem> imageList;

    /**
     * 从媒体库读出所有图片的路径和添加年月
     */
    public static void initData(Context context) {
        // The list is assigned before the query, so when the query returns no cursor, imageList
        // ends up empty rather than null.
        imageList = new ArrayList<ImageItem>();
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED };
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a file path are skipped instead of being added with a null path.
                if (path == null) {
                    continue;
                }
                // DATE_ADDED以秒计
                long time = cursor.getLong(1) * 1000;
                ImageItem item = new ImageItem();
                item.setImagePath(path);
                // The format uses the device's default time zone, so an image added near a month
                // boundary can be labeled with either month depending on the zone.
                item.setTime(format.format(new Date(time)));
                imageList.add(item);
            }
        } finally {
            cursor.close();
        }
    }
}
