/*
 * Launches the system crop screen for a square image, then turns its result into a JPEG avatar
 * file in the app image directory. startImageAction chooses a fresh file, stores it in the static
 * cropFile and asks the crop activity to write there. saveCropAvatar prefers the bitmap carried in
 * the result Intent and otherwise decodes that file, so it relies on startImageAction having run
 * earlier in the same process. Camera photos can be rotated by the given degree before being
 * written at JPEG quality 100.
 */
package com.norvarex.youyuan.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪与保存
 */
public class AvatarUtil {

    /** 裁剪结果写入的文件 */
    private static File cropFile;

    /**
     * 调用系统裁剪，结果写入文件并按requestCode返回
     * @param returnData 是否同时在结果中返回裁剪后的图片
     */
    public static void startImageAction(Activity activity, Uri uri, int outputX, int outputY,
            int requestCode, boolean returnData) {
        File dir = new File(Constants.DIR_APP_IMAGE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The timestamp in the name gives each crop its own file; the static field keeps only the
        // latest one.
        cropFile = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // An aspect of 1 by 1 asks for a square crop, and outputX and outputY set the pixel size
        // of the result.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", returnData);
        // Besides any returned data, the crop activity is asked to write its output to cropFile,
        // which saveCropAvatar reads when the Intent carries no bitmap.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 保存裁剪后的头像（拍照的按角度转正），返回文件路径，失败返回null。
     * 存在图片目录下，不放在上传后会被删除的缓存目录里。
     */
    public static String saveCropAvatar(Intent data, boolean isFromCamera, int degree) {
        Bitmap bitmap = data.getParcelableExtra("data");
        // Fallback for a result without a "data" extra, for example when returnData was false: the
        // file written by the crop is decoded instead.
        if (bitmap == null && cropFile != null && cropFile.exists()) {
            bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
        }
        if (bitmap == null) {
            return null;
        }
        // Rotation applies only to camera images with a non-zero degree; for example, 90 degrees
        // swaps the width and height of the new bitmap.
        if (isFromCamera && degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File dir = new File(Constants.DIR_APP_IMAGE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The finally block still runs after this return, so the stream is closed on failure
            // as well.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }
}
