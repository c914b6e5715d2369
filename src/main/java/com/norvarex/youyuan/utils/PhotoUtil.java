/*
 * Turns a JPEG's EXIF orientation tag into a rotation in degrees: 0, 90, 180 or 270.
 */
package com.norvarex.youyuan.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * 照片工具
 */
public class PhotoUtil {

    /**
     * 读取照片 EXIF 中的旋转角度：0 / 90 / 180 / 270
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag reads as ORIENTATION_NORMAL. That value and any other unlisted one,
            // such as the mirrored orientations, fall through the switch and leave degree at 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (IOException e) {
            // An unreadable file is only logged and also returns 0. A caller cannot tell it apart
            // from an upright photo.
            e.printStackTrace();
        }
        return degree;
    }

}
