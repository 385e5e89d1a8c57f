package com.velvifen.android.organization;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
