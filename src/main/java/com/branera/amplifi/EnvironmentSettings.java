package com.branera.amplifi;

/**
 * Helper class with environment variables
 */
public class EnvironmentSettings {
    /**
     * Account type for android authenticator.
     */
    public static final String AUTHENTICATOR_ACCOUNT_TYPE = "com.branera.amplifi.account";

    /**
     * Account type for android sync adapter.
     */
    public static final String USER_ACCOUNT = "AmplifiAccount";
    public static final String PROVIDER_AUTHORITY = "com.branera.amplifi.provider";
    public static final String APP_PACKAGE = "com.branera.amplifi";

    /**
     * The device ID for the Edlib offline mode.
     */
    public static final long EDLIB_DEVICE_ID = 2097153;
    /**
     * The firmware version for the Edlib offline mode.
     */
    public static final int OFFLINE_DEVICE_FIRMWARE_VER = 0;

    /**
     * Minimum supported device firmware version.
     */
    public static final int MIN_SUPPORTED_FIRMWARE_VERSION = 0;

    /**
     * @return List of device midi IDs that are supported currently for presets.
     */
    public static long[] getSupportedMidiIDsForPresets() {
        // The first entry equals EDLIB_DEVICE_ID (2097153), so the offline device is always in the
        // supported list.
        return new long[] {2097153, 2097154, 2097155, 2097157};
    }

    /**
     * @return Flag that determines whether the app should first try to get all presets that are
     * compatible with the app from the server, regardless of whether the app supports such devices or not.
     */
    public static boolean shouldGetAllCompatiblePresetsFromServer() {
        // Always true, so callers always take the fetch-all-compatible-presets path.
        return true;
    }
}
