package com.branera.amplifi.credentials;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.google.gson.Gson;
import com.branera.amplifi.Config;
import com.branera.amplifi.R;

/**
 * Manager of Line 6 accounts and serialization of data related to accounts and
 * preferences.
 *
 * @see UserData
 */
public class AccountManager {

    private static final String TAG = AccountManager.class.getSimpleName();

    /**
     * These keys live in the file opened by getDefaultSharedPreferencesMultiProcess, which has the
     * same name PreferenceManager uses for its default file. LocalStorage's keys therefore share
     * that file, and the prefixes keep the two sets apart.
     */
    private static final String PREF_USER_DATA = "AccountManager/UserData";
    private static final String PREF_LAST_USERNAME = "AccountManager/LastUsername";

    private static final String PREF_TUTORIAL_SEEN = "AccountManager/TutorialSeen";
    /**
     * The auto load and advanced routing keys are per user: the uppercased username is appended,
     * e.g. "bob" gives "AccountManager/AutoLoadTonesBOB".
     */
    private static final String PREF_AUTO_LOAD = "AccountManager/AutoLoadTones";
    private static final String PREF_ADVANCED_ROUTING = "AccountManager/AdvancedRouting";

    private static final String PREF_LAST_DEVICE_MIDI_ID = "AccountManager/LastDeviceMidiId";
    private static final String PREF_HAS_LAST_DEVICE = "AccountManager/HasLastDevice";

    private static final String PREF_STAGING_SERVER = "AccountManager/ServerAddress";

    /**
     * @param context
     *            the application context
     * @return the user data of the account currently logged in or null when
     *         user data was not found (eg: user not logged in)
     */
    public static UserData getUserData(Context context) {
        // A null value here means the data was never set or was removed by clearUserData.
        String json = getDefaultSharedPreferencesMultiProcess(context).getString(PREF_USER_DATA, null);
        UserData userData = null;
        if (json != null) {
            Gson gson = new Gson();
            userData = gson.fromJson(json, UserData.class);
        }
        return userData;
    }

    /**
     * Serializes current login user data to preferences.
     *
     * @param context
     *            Context used to get preferences.
     * @param userData
     *            The user data.
     */
    public static void setUserData(Context context, UserData userData) {
        Editor editor = getDefaultSharedPreferencesMultiProcess(context).edit();
        Gson gson = new Gson();
        // Gson writes null as the text "null", which getUserData reads back as null.
        String json = gson.toJson(userData);
        editor.putString(PREF_USER_DATA, json);
        // commit() writes synchronously, so the value is on disk before this returns and other
        // processes can read it.
        editor.commit();
    }

    /**
     * @param context
     *            The application context
     * @return The last login username which can be null if no user has
     *         previously logged in successfully.
     */
    public static String getLastUsername(Context context) {
        String lastUsername = getDefaultSharedPreferencesMultiProcess(context).getString(PREF_LAST_USERNAME, null);
        return lastUsername;

    }

    /**
     * Sets the user name as the last user logged in
     *
     * @param context
     *            The application context
     * @param username
     *            The last user name logged in
     */
    public static void setLastUsername(Context context,
                                       String username) {
        Editor editor = getDefaultSharedPreferencesMultiProcess(context).edit();
        editor.putString(PREF_LAST_USERNAME, username);
        editor.commit();
    }

    /**
     * Get the live or staging server.
     *
     * @param context
     *            The application context
     * @return The current server address.
     */
    public static String getServerAddress(Context context) {
        // The stored address is only read when staging is enabled. Otherwise setServerAddress has
        // no effect on the result.
        if (Config.ENABLE_STAGING_ENV) {
            // If no address was stored, the staging endpoint resource is used.
            return getDefaultSharedPreferencesMultiProcess(context).getString(
                    PREF_STAGING_SERVER,
                    context.getResources().getString(
                            R.string.line6_api_staging_endpoint));
        } else {
            return context.getResources().getString(R.string.line6_api_production_endpoint);
        }
    }

    /**
     * Sets the live or staging server.
     *
     * @param context
     *            The application context
     * @param serverAddress
     *            The server address.
     */
    public static void setServerAddress(Context context, String serverAddress) {
        Editor editor = getDefaultSharedPreferencesMultiProcess(context).edit();
        editor.putString(PREF_STAGING_SERVER, serverAddress);
        editor.commit();
    }

    /**
     * Only the user data is removed. The last username, the tutorial flag, per-user preferences
     * and the device id stay.
     */
    public static void clearUserData(Context context) {
        Editor editor = getDefaultSharedPreferencesMultiProcess(context).edit();
        editor.remove(PREF_USER_DATA);
        editor.commit();
    }

    public static boolean wasTutorialSeen(Context context) {
        SharedPreferences preferences = getDefaultSharedPreferencesMultiProcess(context);
        boolean tutorialSeen = preferences
                .getBoolean(PREF_TUTORIAL_SEEN, false);
        return tutorialSeen;
    }

    public static void setTutorialSeen(Context context,
                                       boolean seen) {
        SharedPreferences preferences = getDefaultSharedPreferencesMultiProcess(context);
        Editor editor = preferences.edit();
        editor.putBoolean(PREF_TUTORIAL_SEEN, seen);
        editor.commit();
    }

    /**
     * Retrieve the autoload tones user preference.
     *
     * @param c
     *            The application context
     * @return Boolean value of the autoload tones user preference
     */
    public static boolean getAutoLoadTones(Context c) {
        boolean autoLoadTones = false;
        // Each getUserData call parses the stored JSON again. With no user, or no username, this
        // returns false and the setter stores nothing.
        if (getUserData(c) != null && getUserData(c).getUsername() != null) {
            String userAutoLoadPref = PREF_AUTO_LOAD + getUserData(c).getUsername().toUpperCase();
            SharedPreferences preferences = getDefaultSharedPreferencesMultiProcess(c);
            autoLoadTones = preferences.getBoolean(userAutoLoadPref, false);
        }
        return autoLoadTones;
    }

    /**
     * Set the autoload tones user preference.
     *
     * @param c
     *            The application context
     * @param autoLoadTones
     *            Boolean value for the preference. Sync if true. Don't sync if
     *            false.
     */
    public static void setAutoLoadTones(Context c, boolean autoLoadTones) {
        if (getUserData(c) != null && getUserData(c).getUsername() != null) {
            String userAutoLoadPref = PREF_AUTO_LOAD + getUserData(c).getUsername().toUpperCase();
            SharedPreferences preferences = getDefaultSharedPreferencesMultiProcess(c);
            Editor editor = preferences.edit();
            editor.putBoolean(userAutoLoadPref, autoLoadTones);
            editor.commit();
        }
    }

    /**
     * Retrieve the advanced routing user preference.
     *
     * @param c
     *            The application context
     * @return Boolean value of the advanced routing user preference
     */
    public static boolean getUserAdvancedRouting(Context c) {
        boolean advancedRouting = false;
        // Anonymous users always read false here, and the setter ignores them.
        if (getUserData(c) != null && !getUserData(c).isAnonymous()) {
            String userAdvRoutingPref = PREF_ADVANCED_ROUTING + getUserData(c).getUsername().toUpperCase();
            SharedPreferences preferences = getDefaultSharedPreferencesMultiProcess(c);
            advancedRouting = preferences.getBoolean(userAdvRoutingPref, false);
        }
        return advancedRouting;
    }

    /**
     * Set the advanced routing user preference.
     *
     * @param c
     *            The application context
     * @param advancedRouting
     *            Boolean value for the preference. Advanced Routing if true.
     *            Auto or none if false.
     */
    public static void setUserAdvancedRouting(Context c, boolean advancedRouting) {
        if (getUserData(c) != null && !getUserData(c).isAnonymous()) {
            String userAdvRoutingPref = PREF_ADVANCED_ROUTING + getUserData(c).getUsername().toUpperCase();
            SharedPreferences preferences = getDefaultSharedPreferencesMultiProcess(c);
            Editor editor = preferences.edit();
            editor.putBoolean(userAdvRoutingPref, advancedRouting);
            editor.commit();
        }
    }

    /**
     * This never returns null. Without a stored id it returns the default below.
     */
    public static Long getLatestDeviceId(Context context) {
        SharedPreferences preferences = getDefaultSharedPreferencesMultiProcess(context);
        // This default comes back when no id was ever stored. Use hasLastDevice to tell a stored
        // id from the default.
        long midiId = preferences.getLong(PREF_LAST_DEVICE_MIDI_ID, 2097153L);
        Log.d(TAG, "Device midiID: " + midiId);
        return midiId;
    }

    public static void setLatestDeviceId(Context context, long midiId) {
        Log.d(TAG, "Setting Device midiID: " + midiId);
        SharedPreferences preferences = getDefaultSharedPreferencesMultiProcess(context);
        Editor editor = preferences.edit();
        editor.putLong(PREF_LAST_DEVICE_MIDI_ID, midiId);
        editor.commit();
        // The flag is set only after the id is committed, so a true flag means an id was written.
        setHasLastDevice(context, true);
    }

    private static void setHasLastDevice(Context context, boolean hasLastDevice) {
        SharedPreferences preferences = getDefaultSharedPreferencesMultiProcess(context);
        Editor editor = preferences.edit();
        editor.putBoolean(PREF_HAS_LAST_DEVICE, hasLastDevice);
        editor.commit();
    }

    public static boolean hasLastDevice(Context context) {
        return getDefaultSharedPreferencesMultiProcess(context).getBoolean(PREF_HAS_LAST_DEVICE, false);
    }

    /**
     * Opens the default shared preferences in multi-process mode so that
     * several processes can read/write them.
     * @return SharedPreferences pref
     */
    public static SharedPreferences getDefaultSharedPreferencesMultiProcess(Context context){
        // In multi-process mode the file is reloaded when another process has changed it. Every
        // method here fetches a fresh instance for that reason, and caching the instance would
        // miss those writes.
        return context.getSharedPreferences(context.getPackageName()+"_preferences",Context.MODE_MULTI_PROCESS);
    }
}
