/*
 * Uploads an avatar image in the background. changeHeadImage checks that external storage is
 * mounted and the file exists, then starts a thread that calls uploadHeadImage. uploadHeadImage
 * posts the file as a multipart form part through SocketHttpRequester and reports success as a
 * boolean, which the caller only prints.
 */
package com.norvarex.youyuan.helper;

import android.content.Context;
import android.os.Environment;

import com.norvarex.youyuan.base.ToastManager;
import com.norvarex.youyuan.utils.FormFile;
import com.norvarex.youyuan.utils.SocketHttpRequester;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Function:上传头像
 */
public class UploadAvatar {

    //上传头像
    public static void changeHeadImage(final Context mContext, String avatarImagePath) {
        System.out.println("头像文件路径==" + avatarImagePath);
        // Read-only mounted storage is accepted too, since the file only has to be read.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            final File uploadFile = new File(avatarImagePath);
            if (uploadFile.exists()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = uploadHeadImage("file", uploadFile);
                        if (result) {
                            System.out.println("上传成功");
                        } else {
                            System.out.println("上传失败");
                        }
                    }
                }).start();
            } else {
                // Both failure toasts are shown on the calling thread, and no upload thread is
                // started in either case.
                ToastManager.showToastOnApplication("文件不存在");
            }
        } else {
            ToastManager.showToastOnApplication("SD卡不可用");
        }
    }

    /**
     * 上传头像
     *
     * @param phone      未使用
     * @param uploadFile uploadFile
     * @return 是否上传成功
     */
    public static boolean uploadHeadImage(String phone, File uploadFile) {
        // The target URL can be overridden with the youyuan.upload system property; otherwise a
        // fixed default is used.
        String uploadPath = System.getProperty("youyuan.upload", "https://upload.example/app/uploadAvatar.html");
        System.out.println(uploadPath);
        Map<String, String> params = new HashMap<String, String>();
        params.put("telephone", "10000000000");
        // The file is sent under the form field name headimage with a JPEG content type, whatever
        // the file's real format.
        FormFile formFile = new FormFile(uploadFile, "headimage", "image/jpeg");
        //这里采用socket的方式上传图片
        boolean result = false;
        // Exceptions are caught, so the method returns false instead of throwing.
        try {
            result = SocketHttpRequester.post(uploadPath, params, formFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
