package com.solretec.luckdraw;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
