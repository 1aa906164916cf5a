package com.branera.amplifi;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.branera.amplifi";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "amplifi";
    public final static int VERSION_CODE = 17;
    public final static String VERSION_NAME = "2.61.0";
}
