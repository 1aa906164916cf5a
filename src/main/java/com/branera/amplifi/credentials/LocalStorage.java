/*
 * Keeps app-level values in the default shared preferences: the last tone search (the response as
 * Gson JSON and the query text), the times of the last My Tones and Favorites syncs, and a
 * first-launch date, a launch count and a do-not-show flag for a rate dialog. Every setter writes
 * with apply, so the disk write is queued while getters see the new value in memory at once.
 * clearLocalStorage removes only the search and sync keys and leaves the launch and rate-dialog
 * keys in place. The preferences are opened through PreferenceManager, without the multi-process
 * mode that AccountManager passes.
 */
package com.branera.amplifi.credentials;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.branera.amplifi.cloud.tones.TonesSearchSuccessEvent;

/**
 * Handles the storage of application data.
 */

public class LocalStorage {

    private static final String TAG = LocalStorage.class.getSimpleName();

    /**
     * Holds a TonesSearchSuccessEvent serialized by Gson, which getLastSearchSuccessResponse turns
     * back into an object.
     */
    private static final String PREF_LAST_SEARCH_RESPONSE = "LocalStorage/LastSearchResponse";
    private static final String PREF_LAST_SEARCH_QUERY = "LocalStorage/LastSearchQuery";
    private static final String DATE_FIRST_LAUNCH = "LocalStorage/date_first_launch";
    private static final String DONT_SHOW_AGAIN = "LocalStorage/dont_show_again";
    private static final String LAUNCH_COUNT = "LocalStorage/launch_count";

    /**
     * The getters subtract these stored values from System.currentTimeMillis, so callers must
     * store epoch milliseconds.
     */
    public static final String PREF_LAST_MY_TONES_SYNC = "LocalStorage/LastMyTonesSync";
    public static final String PREF_LAST_FAVORITES_SYNC = "LocalStorage/LastFavoritesSync";


    /**
     * Returns null when nothing was stored; otherwise returns the decoded event, marked with
     * setCached(true).
     */
    public static TonesSearchSuccessEvent getLastSearchSuccessResponse(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LAST_SEARCH_RESPONSE, null);
        TonesSearchSuccessEvent tonesSearchSuccessEvent = null;
        if (json != null) {
            Gson gson = new Gson();
            tonesSearchSuccessEvent = gson.fromJson(json, TonesSearchSuccessEvent.class);
            // Gson decodes a stored JSON null to null; for example,
            // setLastSearchSuccessEvent(context, null) stores the text null, so this check guards
            // setCached.
            if (tonesSearchSuccessEvent != null) {
                tonesSearchSuccessEvent.setCached(true);
            }
        }
        return tonesSearchSuccessEvent;
    }

    public static void setLastSearchSuccessEvent(Context context, TonesSearchSuccessEvent tonesSearchSuccessEvent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(tonesSearchSuccessEvent);
        editor.putString(PREF_LAST_SEARCH_RESPONSE, json);
        // apply queues the disk write and returns at once; a later getter in this process already
        // sees the new JSON.
        editor.apply();
    }

    public static String getLastSearchQuery(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LAST_SEARCH_QUERY, null);
    }

    public static void setLastSearchQuery(Context context, String searchQuery) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_LAST_SEARCH_QUERY, searchQuery);
        editor.apply();
    }


    /**
     * Stored 1,000 with a current time of 61,000 gives 60,000. With no sync recorded, the default
     * 0 makes the result the whole current epoch time, larger than any real gap.
     */
    public static long getTimeSinceLastMyTonesSync(Context context) {
        return System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_LAST_MY_TONES_SYNC, 0);
    }

    /**
     * Same calculation as for My Tones, using the favorites key, with 0 as the default for no
     * recorded sync.
     */
    public static long getTimeSinceLastFavoritesSync(Context context) {
        return System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_LAST_FAVORITES_SYNC, 0);
    }

    public static void setLastFavoritesSyncTime(Context context, long time) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PREF_LAST_FAVORITES_SYNC, time);
        editor.apply();
    }

    public static void setLastMyTonesSyncTime(Context context, long time) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PREF_LAST_MY_TONES_SYNC, time);
        editor.apply();
    }

    /**
     * Launch count, first-launch date and the rate-dialog flag are not removed and survive this
     * call.
     */
    public static void clearLocalStorage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREF_LAST_SEARCH_RESPONSE);
        editor.remove(PREF_LAST_MY_TONES_SYNC);
        editor.remove(PREF_LAST_FAVORITES_SYNC);
        editor.remove(PREF_LAST_SEARCH_QUERY);
        editor.apply();
    }

    public static long getDateFirstLaunch(Context context) {
        // -1 means no first-launch date has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(DATE_FIRST_LAUNCH,-1);
    }

    /**
     * Only ever writes true; no method in this class clears the flag, and clearLocalStorage leaves
     * it alone.
     */
    public static void putDoNotShowRateDialogAgain(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DONT_SHOW_AGAIN,true);
        editor.apply();
    }

    /**
     * Stores the value as given, so counting is up to the caller: read 4 from getLaunchCount and
     * put 5.
     */
    public static void putLaunchCount(Context context, long launchCount) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAUNCH_COUNT,launchCount);
        editor.apply();
    }

    public static void putFirstLaunchDate(Context context, long dateFirstLaunch) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(DATE_FIRST_LAUNCH, dateFirstLaunch);
        editor.apply();
    }

    public static long getLaunchCount(Context context) {
        // Returns 0 until putLaunchCount has been called.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(LAUNCH_COUNT,0);
    }

    public static boolean getDoNotShowRateDialog(Context context) {
        // Stays false until putDoNotShowRateDialogAgain runs.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DONT_SHOW_AGAIN,false);
    }
}
