/*
 * Sets up process-wide state when the app starts: crash reporting, a RoboGuice injector with the
 * app's own bindings, the injected managers, and a worker thread that prepares assets and starts
 * the editor buffer in offline mode. It also sits on the Otto bus, keeping the latest
 * SongChangedEvent and offering it to each new subscriber. Activities report creation and
 * destruction here, and once neither the login nor the main screen exists it closes the current
 * editor connection.
 */
package com.branera.amplifi;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.ViewConfiguration;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.google.inject.util.Modules;
import com.branera.amplifi.device.AssetManager;
import com.branera.amplifi.device.DeviceConnectionManager;
import com.branera.amplifi.device.DeviceUpdateManager;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.EdlibNotificationManager;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.ui.MainActivity;
import com.branera.amplifi.ui.login.LoginActivity;
import com.branera.amplifi.ui.music.SongChangedEvent;
import com.branera.amplifi.ui.music.interfaces.LastSongChangedInterface;
import com.branera.amplifi.ui.music.interfaces.OnSongChangedInterface;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;

import roboguice.RoboGuice;

public class MainApplication extends Application implements OnSongChangedInterface, LastSongChangedInterface{

    public static final String TAG = MainApplication.class.getSimpleName();

    /**
     * Static so isTablet can be read without the Application instance; it stays false until
     * onCreate reads the resource.
     */
    private static boolean tablet;

    /**
     * Null until the first SongChangedEvent arrives on the bus.
     */
    private SongChangedEvent lastSongChangedEvent;

    @Inject
    private MainThreadBus bus;

    @Inject private EdlibNotificationManager deviceNotificationManager;

    @Inject private DeviceUpdateManager deviceUpdateManager;

    @Inject private EditorBuffer editorBuffer;

    @Inject private DeviceConnectionManager deviceConnectionManager;

    @Inject private AssetManager assetManager;

    private boolean loginScreenCreated;

    private boolean mainScreenCreated;

    private Tracker analyticsTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        Crashlytics.start(this);

        // Modules.override lets each AppGuiceModule binding replace any matching binding from the
        // default RoboGuice module. The injector must exist before injectMembers below runs.
        RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
                Modules
                        .override(RoboGuice.newDefaultRoboModule(this))
                        .with(new AppGuiceModule()));

        // Fills the @Inject fields; until this line bus and every manager are null, so all later
        // steps depend on it.
        RoboGuice.injectMembers(this, this);

        tablet = getResources().getBoolean(R.bool.isTablet);

        (new Thread() {
            @Override
            public void run() {
                // Assets are initialized before startOffline, on this thread, so the main thread
                // is not blocked; the long device ID 2097153 fits in an int, so the cast keeps its
                // value.
                super.run();
                Log.d(TAG, "Edlib is initializing assets");

                assetManager.initializeAssets(MainApplication.this);
                editorBuffer.startOffline((int) EnvironmentSettings.EDLIB_DEVICE_ID, EnvironmentSettings.OFFLINE_DEVICE_FIRMWARE_VER);
            }
        }).start();

        // Registering makes Otto call getLastSongChangedEvent for new SongChangedEvent subscribers
        // and route posted SongChangedEvents to onSongChanged.
        bus.register(this);

        showMenuOverflow();
    }

    public static boolean isTablet() {
        return tablet;
    }

    /**
     * Sets the framework's private sHasPermanentMenuKey flag to false by reflection, so the action
     * bar shows an overflow menu even on devices with a hardware menu key.
     */
    private void showMenuOverflow() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws NoSuchFieldException when the field does not exist; the
            // catch below then logs a warning and leaves the menu unchanged.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            Log.w(TAG, "ViewConfiguration doesn't have sHasPermanentMenuKey field that could make overflow menu to appear!");
        }
    }

    /**
     * Otto calls this when a SongChangedEvent subscriber registers, so late screens receive the
     * last song change.
     */
    @Produce
    @Override
    public SongChangedEvent getLastSongChangedEvent() {
        return this.lastSongChangedEvent;
    }

    @Subscribe
    @Override
    public void onSongChanged(SongChangedEvent songChangedEvent) {
        this.lastSongChangedEvent = songChangedEvent;
    }

    /**
     * @return Google Analytics Tracker.
     */
    private synchronized Tracker getAnalyticsTracker() {
        // Created lazily on first use; synchronized so concurrent callers share a single tracker.
        if (analyticsTracker == null) {
            analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.application_tracker);
        }
        return analyticsTracker;
    }

    /**
     * Method to record new screen visit, used for application analytics.
     * @param screenName Name of visited screen.
     */
    public void recordScreenName(String screenName) {
        Tracker t = getAnalyticsTracker();
        // The screen name stays set on the shared tracker and applies to this hit and to later
        // ones.
        t.setScreenName(screenName);

        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Method invoked when app goes background.
     */
    public void appIsGoingBackground() {
        editorBuffer.closeCurrentSPPAsync();
    }

    /**
     * Method that should be invoked when activity is created.
     *
     * @param activity Activity that is being created.
     */
    public void activityCreated(Activity activity) {
        // Activities of any other type leave both flags unchanged.
        if (activity instanceof LoginActivity) {
            loginScreenCreated = true;
        } else if (activity instanceof MainActivity) {
            mainScreenCreated = true;
        }
    }

    public void activityResumed(Activity activity) {
    }

    public void activityPaused(Activity activity) {
    }

    /**
     * Method that should be invoked when activity is destroyed.
     *
     * @param activity Activity that is being destroyed.
     */
    public void activityDestroyed(Activity activity) {
        if (activity instanceof LoginActivity) {
            loginScreenCreated = false;
        } else if (activity instanceof MainActivity) {
            mainScreenCreated = false;
        }

        // The connection is closed only when neither screen is left. For example, destroying
        // MainActivity with no LoginActivity alive clears both flags; on rotation
        // isChangingConfigurations is true, so the connection stays open for the recreated
        // activity.
        if (!loginScreenCreated && !mainScreenCreated) {
            if (!activity.isChangingConfigurations()) {
                Log.d(TAG, "App goes background!");
                appIsGoingBackground();
            } else {
                Log.d(TAG, "Changing configuration!");
            }
        }
    }
}
