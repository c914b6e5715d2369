/*
 * Provides file operations on top of one private copy routine: turning a picked image Uri into a
 * File, copying files, creating files and deleting recursively. Failures are logged and reported
 * as null or false rather than thrown. copy closes the output stream itself, while callers close
 * the input with close in their own finally blocks.
 */
package com.norvarex.youyuan.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 相册返回的 Uri 转为文件：file:// 直接取路径，content:// 取媒体库中的路径；
     * 取不到路径时把内容复制到缓存目录。失败返回 null。
     */
    public static File UriToFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries a filesystem path, so no lookup is needed.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try {
            // Any exception from the media store lookup is logged and the method moves on to the
            // stream copy below.
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex returns -1 when the provider has no such column, and the path is
                // then treated as missing.
                String path = index >= 0 ? cursor.getString(index) : null;
                // A path is used only when a file exists there; otherwise the content is copied.
                if (path != null && new File(path).exists()) {
                    return new File(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // The copy goes into the app cache directory under a millisecond name, so each call
            // makes a new file that the caller then owns.
            File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
            copy(in, new FileOutputStream(file));
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 复制文件，rewrite 为 false 时不覆盖已有的目标文件。成功返回 true。
     */
    public static boolean copyfile(File fromFile, File toFile, Boolean rewrite) {
        if (fromFile == null || !fromFile.exists() || !fromFile.isFile() || toFile == null) {
            return false;
        }
        // A null rewrite counts as false, so an existing target is kept unless rewrite is exactly
        // TRUE.
        if (toFile.exists() && !Boolean.TRUE.equals(rewrite)) {
            return false;
        }
        File parent = toFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        try {
            in = new FileInputStream(fromFile);
            // copy closes the FileOutputStream; the input stream is closed in finally.
            copy(in, new FileOutputStream(toFile));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * 在目录 dir 下创建文件 name（目录不存在时先创建），失败返回 null
     */
    public static File create(String dir, String name) {
        File folder = new File(dir);
        // If mkdirs returns false, the folder could not be made, so null is returned.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name);
        try {
            // An existing file is returned as it is, not truncated.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * 删除文件或整个目录
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // Children are deleted first because File.delete fails on a non-empty directory;
            // listFiles returns null on an I/O error, and that case is skipped.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // The boolean result is discarded, so callers cannot tell whether removal succeeded.
        file.delete();
    }

    public static void delete(String path) {
        // A null path makes the File constructor throw NullPointerException.
        delete(new File(path));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // read may return fewer bytes than the buffer holds and returns -1 at the end, so only
            // len bytes are written each time.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The output is closed even if reading or writing throws; the input is left for the
            // caller to close.
            out.close();
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
