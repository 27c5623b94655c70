package com.baidu.blabla;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
