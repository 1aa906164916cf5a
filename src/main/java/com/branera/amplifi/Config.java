package com.branera.amplifi;

import retrofit.RestAdapter;

/**
 * Helper-class with application configuration fields.
 */
public class Config {
    /**
     * Retrofit log level.
     */
    public static RestAdapter.LogLevel RETROFIT_LOG_LEVEL = RestAdapter.LogLevel.BASIC;

    /**
     * Use this boolean to determine if we should use Line6 amp-fi server or staging amp-fi server
     * to login.
     */
    public static Boolean ENABLE_STAGING_ENV = BuildConfig.DEBUG;
}
