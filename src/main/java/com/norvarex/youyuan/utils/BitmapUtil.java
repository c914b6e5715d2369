/*
 * Reads an image file downsampled by a power of two, and writes bitmaps out as JPEG files.
 * revitionImageSize decodes in two passes, bounds only and then pixels, and throws IOException
 * when the file cannot be decoded. saveBitmap creates the target folder and logs write errors
 * instead of throwing.
 */
package com.norvarex.youyuan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩
 */
public class BitmapUtil {

    /**
     * 按比例缩小读取图片：保证不小于 reqWidth x reqHeight 的前提下尽量缩小，且长边不超过 maxSide
     */
    public static Bitmap revitionImageSize(String path, int reqWidth, int reqHeight, int maxSide)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream in = new FileInputStream(path);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // The long and short sides are compared separately, so orientation does not matter; a
        // 3000x4000 photo with a request of 800x600 gives width 4000 and height 3000.
        int width = Math.max(options.outWidth, options.outHeight);
        int height = Math.min(options.outWidth, options.outHeight);
        int reqLong = Math.max(reqWidth, reqHeight);
        int reqShort = Math.min(reqWidth, reqHeight);
        int inSampleSize = 1;
        // Doubles while one more halving still meets both requested sides. For 4000x3000 against
        // 800x600: 2000/1500 passes, giving 2; 1000/750 passes, giving 4; 500 is below 800, so the
        // loop stops at 4.
        while (width / (inSampleSize * 2) >= reqLong && height / (inSampleSize * 2) >= reqShort) {
            inSampleSize *= 2;
        }
        // Then keeps doubling until the long side fits maxSide; with maxSide 800, 4000/4 = 1000 is
        // too big, so the result is 8, which gives 500 px.
        while (width / inSampleSize > maxSide) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        in = new FileInputStream(path);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // decodeStream returns null for data it cannot read; throwing here gives callers a single
        // failure path.
        if (bitmap == null) {
            throw new IOException("无法解析图片：" + path);
        }
        return bitmap;
    }

    /**
     * 把 bitmap 以 JPEG（quality）保存为 dir/name，recycle 为 true 时保存后回收 bitmap
     */
    public static void saveBitmap(String dir, String name, Bitmap bitmap, int quality, boolean recycle) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Recycling sits in finally, so it happens even when writing failed; callers must not
            // use the bitmap afterwards when recycle is true.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

}
