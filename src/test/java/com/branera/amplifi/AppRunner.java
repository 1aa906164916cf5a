package com.branera.amplifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.loaders.LoginUserLoader;
import com.branera.amplifi.ui.ProductSpecificSplashActivity;
import com.branera.amplifi.ui.base.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

/**
 * Runs the app under Robolectric as Android would: the manifest's launcher activity, then every
 * activity the app hands over to. Used by the start command and by the job tests.
 */
public final class AppRunner {
    public static final String PASSWORD = "secret";

    private static CloudServer server;

    /** Every activity started so far, in order; the last one is in front. */
    public static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Intents the app handed to other apps (browser, share chooser), in order. */
    public static final List<Intent> handedOut = new ArrayList<>();

    private AppRunner() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The cloud server stand-in on loopback, where the endpoint string resources point. */
    public static synchronized CloudServer server() {
        // Another run on this machine may hold the port for a while: wait for it.
        for (int tries = 0; server == null; tries++) {
            try {
                server = CloudServer.start(CloudServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (tries == 3000) {
                    throw new IllegalStateException(e);
                }
                sleep(200);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** An account on the server, logged in through the app's own login loader, tutorial seen. */
    public static void storeUser(String name) {
        server().addAccount(name, PASSWORD, name + "@example.com");
        AccountManager.setTutorialSeen(app(), true);
        if (!new LoginUserLoader(app(), name, PASSWORD).loadInBackground().isError()) {
            return;
        }
        throw new IllegalStateException("login failed for " + name);
    }

    /** Runs the main looper's due tasks and lets time pass, so background work can land. */
    public static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        sleep(Math.min(millis, 20));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Settles until the condition holds; fails after 20 s of real time. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            settle(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity with the given intent data (or none) and follows hand-overs. */
    public static Activity start(String data) {
        server();
        // a new process: no crouton of an earlier run waits in the queue
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        grantInstallPermissions();
        installHostStandIns();
        // view animations run over time, as on Android
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        // analytics hits are kept on this machine
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(app()).setDryRun(true);
        Intent launch = new Intent(data == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
        launch.setClass(app(), ProductSpecificSplashActivity.class);
        if (data != null) {
            launch.setData(android.net.Uri.parse(data));
        }
        started.add(Robolectric.buildActivity(ProductSpecificSplashActivity.class, launch).setup());
        return follow();
    }

    /**
     * The stand-ins (stubs/host) for the parts of Android that Robolectric lacks, set up the same
     * way for the start and for tests: one line each.
     */
    private static void installHostStandIns() {
        standin.media.MediaLibrary.install();
        standin.sync.SyncManagerStandIn.install();
        standin.amp.Amp.install();
        standin.media.AppFilePlayback.install();
        standin.host.Services.install();
    }

    /** What Android does at install: the permissions the manifest asks for are granted. */
    private static void grantInstallPermissions() {
        try {
            String[] requested = app().getPackageManager().getPackageInfo(app().getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app()).grantPermissions(requested);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity in front. */
    public static Activity current() {
        return started.get(started.size() - 1).get();
    }

    /**
     * Builds each activity the app starts, as Android would, until nothing new starts for a while
     * and the splash has routed. Returns the activity in front.
     */
    @SuppressWarnings("unchecked")
    public static Activity follow() {
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 20 || current() instanceof SplashActivity && !current().isFinishing()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not settle");
            }
            settle(100);
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next == null) {
                quiet++;
                continue;
            }
            quiet = 0;
            if (next.getComponent() == null) {
                handedOut.add(next);
                continue;
            }
            ActivityController<? extends Activity> previous = started.get(started.size() - 1);
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && type.isInstance(previous.get())) {
                    previous.newIntent(next);
                    continue;
                }
                started.add(Robolectric.buildActivity(type, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (previous.get().isFinishing()) {
                previous.pause().stop().destroy();
            } else {
                previous.pause().stop();
            }
        }
        return current();
    }

    /** The texts a user sees on the activity in front, in screen order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity.getTitle() != null && activity.getActionBar() != null && activity.getActionBar().isShowing()) {
            texts.add("[title] " + activity.getTitle());
        }
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
