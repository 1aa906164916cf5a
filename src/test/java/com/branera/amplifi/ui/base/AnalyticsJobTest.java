/*
 * Starts the app with a stored user, opens Settings from the drawer and then reads Robolectric's
 * log. With the analytics library in dry-run mode, the test expects exactly two screen-view hits,
 * Editor then Settings, and a crash-reporting log whose first entry is "start".
 */
package com.branera.amplifi.ui.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** X3: screen names reach Google Analytics; crash-reporting calls reach their stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    @Test
    public void screenNamesReachAnalyticsAndCrashReportsTheirStandIn() {
        // The library's dry run logs each hit it would have sent, and sends none.
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Dry run must be on before the app starts, so that the first screen's hit is also logged
        // and not sent.
        GoogleAnalytics.getInstance(AppRunner.app()).setDryRun(true);
        AppRunner.storeUser("ann");
        Activity main = AppRunner.start(null);
        main.findViewById(R.id.ll_navigation_drawer_settings).performClick();
        AppRunner.settle(2000);

        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            // Only dry-run hit lines are counted, since the GAv4 tag carries other messages too.
            if (item.msg.startsWith("Dry run enabled. Would have sent hit")) {
                hits.add(item.msg);
            }
        }
        // The trailing comma in "cd=Editor," and "cd=Settings," stops a longer screen name that
        // only begins with these from matching.
        assertTrue(hits.toString(), hits.size() == 2 && hits.get(0).contains("cd=Editor,")
                && hits.get(1).contains("cd=Settings,") && hits.get(1).contains("t=screenview"));

        List<String> reports = new ArrayList<>();
        // Every message under the Crashlytics tag, in logged order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            reports.add(item.msg);
        }
        // MainApplication starts it; the screens' own log calls follow.
        assertTrue(reports.toString(), reports.get(0).equals("start") && reports.size() > 1);
    }
}
