/*
 * Splash screen that, on first launch, unpacks a bundled demo and then, after at least one second,
 * sends the user to the tutorial, the login screen or the main activity and finishes. The delay
 * starts at onResume when EditorBuffer is already initialized; otherwise onResume records the
 * earliest allowed moment and the OfflineInitializedEvent handler posts only what remains of it.
 * The routing runnable is built in onCreate and posted on the handler created there.
 */
package com.branera.amplifi.ui.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.branera.amplifi.MainApplication;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.events.OfflineInitializedEvent;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.ui.MainActivityEx;
import com.branera.amplifi.ui.login.LoginActivity;
import com.branera.amplifi.ui.music.logic.JamDownloadManager;
import com.branera.amplifi.ui.tutorial.TutorialActivity;
import com.branera.amplifi.utils.FileUtils;
import com.squareup.otto.Subscribe;

import roboguice.activity.RoboActivity;

/**
 * Splash screen
 */
public abstract class SplashActivity extends RoboActivity {

    /**
     * Minimum time, in milliseconds, the splash stays on screen.
     */
    public static final int SPLASH_DELAY_MILLIS = 1000;

    @Inject
    protected MainThreadBus bus;

    private Runnable runnable;
    private Handler handler;

    @Inject
    EditorBuffer editorBuffer;

    /**
     * Uptime-clock deadline set in onResume and read when the offline-ready event arrives.
     */
    private long earliestSplashInitializationMoment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep any orientation.
        if (!MainApplication.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final JamDownloadManager mJamDownloadManager = new JamDownloadManager(this);

        if (mJamDownloadManager.isFirstOpen()) {
            // The zip is unpacked only when the copy succeeds, but DEMO is marked as downloaded
            // either way, so the copy is attempted only on the first open.
            if (FileUtils.copyFromAsset(getAssets(), "Demo.zip", getFilesDir().getAbsolutePath() + "/Demo.zip")) {
                FileUtils.unpackZip(getFilesDir().getAbsolutePath(), "/Demo.zip");
            }

            mJamDownloadManager.setDownloaded("DEMO");
        }

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.splash_activity);

        runnable = new Runnable() {
            @Override
            public void run() {

                UserData userData = AccountManager.getUserData(SplashActivity.this);

                // Order of checks: an unseen tutorial wins even when a token exists, then missing
                // user data or token leads to login, and only then the main screen.
                if (!AccountManager.wasTutorialSeen(SplashActivity.this)) {
                    Intent tutorialIntent = new Intent(SplashActivity.this, TutorialActivity.class);
                    startActivity(tutorialIntent);

                } else if (userData == null || !userData.hasUserToken()) {
                    Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    final Intent main = new Intent(SplashActivity.this, MainActivityEx.class);
                    if (getIntent().getData() != null) {
                        // A data URI is passed on as "tone_uri" only when the subclass accepts its
                        // scheme; otherwise it is logged and the main screen opens without it.
                        if (isCorrectToneScheme(getIntent())) {
                            main.putExtra("tone_uri", getIntent().getData().toString());
                            Crashlytics.log("Opening tone from URL");
                        } else {
                            Crashlytics.log("Incorrect intent data scheme: " + getIntent().getDataString());
                        }
                    }


                    startActivity(main);
                }

                // Finishing after any of the three branches keeps the splash screen off the back
                // stack.
                SplashActivity.this.finish();
            }
        };

        handler = new Handler();
    }

    protected abstract boolean isCorrectToneScheme(Intent intent);

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);



        // Example: resumed at uptime 5000 with the buffer not yet ready, the deadline becomes
        // 6000; an event at 5400 then waits 600 ms, while one at 7000 gives max(0, -1000) and runs
        // at once.
        if (editorBuffer.isInitialized()) {
            handler.postDelayed(runnable, SPLASH_DELAY_MILLIS);
        } else {
            earliestSplashInitializationMoment = SystemClock.uptimeMillis() + SPLASH_DELAY_MILLIS;
        }
    }

    @Override
    protected void onPause() {
        if (editorBuffer.isInitialized()) {
            // Cancels the pending routing when it was posted in onResume, so leaving the screen
            // early does not launch the next activity.
            handler.removeCallbacks(runnable);
        }

        super.onPause();
        bus.unregister(this);
    }

    @Subscribe
    public void onOfflineInitialized(OfflineInitializedEvent event) {
        // Math.max keeps the delay at zero or more when initialization finishes after the
        // deadline.
        handler.postDelayed(runnable, Math.max(0, earliestSplashInitializationMoment - SystemClock.uptimeMillis()));
    }
}
