package com.norvarex.youyuan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
