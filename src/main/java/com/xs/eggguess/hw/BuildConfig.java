package com.xs.eggguess.hw;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.xs.eggguess.hw";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0";
}
