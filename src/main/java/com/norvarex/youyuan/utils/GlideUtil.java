/*
 * Loads an image URL or local path into an ImageView with Glide, and the three methods differ only
 * in placeholder and animation. The avatar and normal picture loaders show Android's dark gray
 * color while loading and on error. The big picture loader sets only the error color. The avatar
 * and big picture loaders turn off Glide's transition animation.
 */
package com.norvarex.youyuan.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Glide 加载图片。url 可以是网络地址或本地路径；为空时显示占位色。
 */
public class GlideUtil {

    public static void loadNormalAvatar(Context context, String url, ImageView iv) {
        Glide.with(context).load(url).placeholder(android.R.color.darker_gray)
                .error(android.R.color.darker_gray).dontAnimate().into(iv);
    }

    public static void loadNormalPicture(Context context, String url, ImageView iv) {
        Glide.with(context).load(url).placeholder(android.R.color.darker_gray)
                .error(android.R.color.darker_gray).into(iv);
    }

    /**
     * 大图（PhotoView），不做渐变动画
     */
    public static void loadBigPicture(Context context, String url, ImageView iv) {
        Glide.with(context).load(url).error(android.R.color.darker_gray).dontAnimate().into(iv);
    }

}
