/*
 * Runs the main screen for a stored user and walks its navigation drawer. open clicks the row at
 * an item's ordinal and content returns the fragment in the container after settling. The tests
 * check which rows are enabled while offline, that each row opens its screen and title, that
 * Settings opens from its own view, and that Welcome video and Buy now either hand a link to a
 * browser or show why they cannot.
 */
package com.branera.amplifi.ui.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.ui.MainActivityEx;
import com.branera.amplifi.ui.editor.EditorFragment;
import com.branera.amplifi.ui.music.MusicModeFragment;
import com.branera.amplifi.ui.settings.ProductSpecificSettingsFragment;
import com.branera.amplifi.ui.tones.SearchTonesFragment;
import com.branera.amplifi.ui.tones.TonesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S1 (a stored user reaches the main screen) and S2: the drawer's rows, their rules and Settings. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static ListView rows(Activity main) {
        return (ListView) main.findViewById(R.id.lv_navigation_drawer);
    }

    /**
     * Builds a fresh view for the row and clicks it at the item's ordinal, so the enum order must
     * match the adapter's rows; it then returns the fragment that the click shows.
     */
    private static Fragment open(Activity main, DrawerItems item) {
        ListView rows = rows(main);
        rows.performItemClick(rows.getAdapter().getView(item.ordinal(), null, rows), item.ordinal(), item.ordinal());
        return content(main);
    }

    /**
     * Settles 500 ms so that the fragment transaction has run before the container is read.
     */
    private static Fragment content(Activity main) {
        AppRunner.settle(500);
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void storedUserReachesTheEditorAndEveryRowOpensItsScreen() {
        AppRunner.storeUser("ann");
        Activity main = AppRunner.start(null);
        assertTrue(main instanceof MainActivityEx);
        assertTrue(content(main) instanceof EditorFragment);

        ListAdapter adapter = rows(main).getAdapter();
        // The tones header is a label, not a clickable row.
        assertFalse(adapter.isEnabled(DrawerItems.TONES_HEADER.ordinal()));
        // offline: the Bluetooth-dependent rows are off
        assertFalse(adapter.isEnabled(DrawerItems.TUNER.ordinal()));
        assertFalse(adapter.isEnabled(DrawerItems.LEVEL.ordinal()));
        // My tones stays usable offline.
        assertTrue(adapter.isEnabled(DrawerItems.MY_TONES.ordinal()));

        assertTrue(open(main, DrawerItems.MUSIC_LIBRARY) instanceof MusicModeFragment);
        assertTrue(open(main, DrawerItems.MY_TONES) instanceof TonesFragment);
        assertTrue(open(main, DrawerItems.TONE_SEARCH) instanceof SearchTonesFragment);
        // The title follows the screen that was opened.
        assertEquals("Tone Search", main.getTitle().toString());
        assertTrue(open(main, DrawerItems.EDITOR) instanceof EditorFragment);
        // Settings is not a list row but a separate view, so it is clicked directly.
        main.findViewById(R.id.ll_navigation_drawer_settings).performClick();
        assertTrue(content(main) instanceof ProductSpecificSettingsFragment);
    }

    @Test
    public void buyNowAndWelcomeVideoGoToTheBrowserOrSayWhy() {
        AppRunner.storeUser("bob");
        Activity main = AppRunner.start(null);
        open(main, DrawerItems.WELCOME_VIDEO);
        // With no activity able to open the link, Welcome video shows an error text instead.
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.welcome_video_error)));

        // with a browser on the device the link is handed on
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // The filter matches VIEW intents for http in the default category, so that the link
        // resolves to the browser added below.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        // The HARDWARE row is the one labelled Buy now.
        assertEquals(DrawerItems.HARDWARE.getLabel(), main.getString(R.string.buy_now));
        open(main, DrawerItems.HARDWARE);
        // Robolectric records the started intent instead of launching it; its data carries
        // "page=purchase".
        Intent handed = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handed.getAction());
        assertTrue(handed.getDataString().contains("page=purchase"));
    }
}
