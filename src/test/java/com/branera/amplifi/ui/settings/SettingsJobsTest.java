/*
 * Walks the Settings screen from the drawer. About shows the installed version, Terms and Manual
 * each load a bundled HTML asset in a WebView, and the support row opens its link only once a
 * browser is registered. click and openSettings tap a view and then let the app settle.
 * assertShowsAsset checks both the URL the WebView loaded and that the asset exists.
 */
package com.branera.amplifi.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** X1: Settings → About (the app's version), Terms, Manual, and the support link. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Test
    public void aboutTermsManualAndSupport() throws Exception {
        AppRunner.storeUser("ann");
        Activity main = AppRunner.start(null);
        openSettings(main);

        click(main, R.id.about);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        // The expected text joins the about_version label, ": " and the package manager's
        // versionName.
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.about_version) + ": " + version));
        click(main, R.id.terms);
        assertEquals(main.getString(R.string.title_t_and_c), main.getActionBar().getTitle());
        assertShowsAsset(main, "termsAndConditions.html");

        // Terms replaces the settings screen, so settings is opened again before Manual, and again
        // before the support row.
        openSettings(main);
        click(main, R.id.manual);
        assertEquals(main.getString(R.string.title_manual), main.getTitle());
        assertShowsAsset(main, "manual.html");

        // Without a browser on the device the support row does nothing; with one, the link goes to it.
        openSettings(main);
        // The count before the tap is kept to show that, without a browser, the tap adds no
        // intent.
        int before = AppRunner.handedOut.size();
        main.findViewById(R.id.support).performClick();
        AppRunner.follow();
        assertEquals(before, AppRunner.handedOut.size());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // The filter takes VIEW in the default category for http data; this lets the support link
        // resolve once the activity is registered.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        main.findViewById(R.id.support).performClick();
        AppRunner.follow();
        Intent handed = AppRunner.handedOut.get(AppRunner.handedOut.size() - 1);
        assertEquals(Intent.ACTION_VIEW, handed.getAction());
        // Only the page parameter of the link is checked, not the rest of the address.
        assertTrue(handed.getDataString().contains("page=support"));
    }

    private static void openSettings(Activity main) {
        click(main, R.id.ll_navigation_drawer_settings);
        assertEquals(main.getString(R.string.title_settings), main.getTitle());
    }

    private static void click(Activity main, int id) {
        main.findViewById(id).performClick();
        AppRunner.settle(500);
    }

    /** The page's WebView loaded the bundled asset, and the asset is there. */
    private static void assertShowsAsset(Activity main, String asset) throws Exception {
        WebView page = (WebView) main.findViewById(R.id.wv_terms);
        // The shadow records the last URL loaded, and it must be the asset's path exactly.
        assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws if it is missing, which fails the test; the stream is closed at
        // once.
        main.getAssets().open(asset).close();
    }
}
