/*
 * Persists per-category "downloaded" flags and a one-shot first-open flag in a private
 * SharedPreferences file. Writes use apply, so they are committed asynchronously.
 */
package com.branera.amplifi.ui.music.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class JamDownloadManager {
    private static final String TAG = JamDownloadManager.class.getSimpleName();
    private static final String JAM_DOWNLOAD_MANAGER = "JAM_DOWNLOAD_MANAGER";
    private static final String IS_FIRST_OPEN = "IS_FIRST_OPEN";
    private SharedPreferences sharedPreferences;

    public JamDownloadManager(Context context) {
        sharedPreferences = context.getSharedPreferences(JAM_DOWNLOAD_MANAGER, Context.MODE_PRIVATE);
    }

    /**
     * Category names are used directly as preference keys. A category named IS_FIRST_OPEN would
     * therefore share a key with the first-open flag.
     */
    public void setNotDownloaded(String categoryName) {
        sharedPreferences.edit().putBoolean(categoryName, false).apply();
    }

    public void setDownloaded(String categoryName) {
        sharedPreferences.edit().putBoolean(categoryName, true).apply();
    }

    public boolean isDownloaded(String categoryName) {
        // Categories that were never recorded default to false, meaning not downloaded.
        boolean result = sharedPreferences.getBoolean(categoryName, false);
        Log.d(TAG, "Check isDownloaded for: " + categoryName + " :" + result);
        return result;
    }

    /**
     * Returns true exactly once per installation's preference data. The first call reads the
     * default true and stores false, and every later call returns false.
     */
    public boolean isFirstOpen() {
        boolean result = sharedPreferences.getBoolean(IS_FIRST_OPEN, true);
        if (result) {
            sharedPreferences.edit().putBoolean(IS_FIRST_OPEN, false).apply();
        }
        return result;
    }
}
