/*
 * Stand-in for com.crashlytics.android.Crashlytics, the crash-reporting service's client library
 * (1.x static API), which no package registry serves. It sends nothing and keeps nothing: every
 * call only writes to android.util.Log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void start(Context context) {
        Log.i(TAG, "start");
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, TAG, tag + ": " + msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setBool(String key, boolean value) {
        Log.d(TAG, key + " = " + value);
    }
}
