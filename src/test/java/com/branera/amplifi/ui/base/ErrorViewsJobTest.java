/*
 * Checks the user-visible error paths of the main screen. A tones insert with an unknown column
 * must show the unrecognized database error. Taking the network away and broadcasting the
 * connectivity change must show the no-internet view on Tone Search, and restoring it must hide
 * the view. A second test sends database-error broadcasts directly and checks that messages appear
 * at most once per waiting period.
 */
package com.branera.amplifi.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.device.data.TonesContentProvider;
import com.branera.amplifi.ui.drawer.DrawerItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * X4: a database error shows a Crouton; losing the network shows the no-internet view on tone
 * search. Also the rate limit of database-error messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorViewsJobTest {

    @Test
    public void databaseErrorCroutonAndNoInternetViewOnToneSearch() {
        AppRunner.storeUser("ann");
        Activity main = AppRunner.start(null);
        // A write the tones database rejects (no such column).
        ContentValues bad = new ContentValues();
        bad.put("no_such_column", 1);
        // The provider returns null for the rejected insert, and after settling the
        // unrecognized-error text is on screen.
        assertNull(main.getContentResolver().insert(Uri.withAppendedPath(TonesContentProvider.CONTENT_URI, "ann"), bad));
        AppRunner.settle(500);
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.unrecognized_db_error)));

        ListView drawer = (ListView) main.findViewById(R.id.lv_navigation_drawer);
        // The row position is the enum ordinal, so the DrawerItems order must match the adapter's
        // rows.
        int row = DrawerItems.TONE_SEARCH.ordinal();
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        AppRunner.settle(1000);
        View noInternet = main.findViewById(R.id.bv_no_internet);
        assertEquals(View.GONE, noInternet.getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the original network can be restored further down.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The view changes only after this broadcast has been delivered and settled, not when the
        // network info is merely set.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.settle(500);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.lbl_main_no_internet)));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.settle(500);
        assertEquals(View.GONE, noInternet.getVisibility());
    }

    @Test
    public void databaseErrorMessagesAtMostOnceInThreeSeconds() throws InterruptedException {
        AppRunner.storeUser("bea");
        Activity main = AppRunner.start(null);
        // The message for OUT_OF_MEMORY; other is the one shown for OTHER.
        String full = main.getString(R.string.db_write_error);
        String other = main.getString(R.string.unrecognized_db_error);

        sendError(main, TonesContentProvider.DatabaseErrorCode.OUT_OF_MEMORY);
        assertTrue(AppRunner.visibleTexts(main).contains(full));
        // A second error at once is dropped, not queued behind the first message.
        sendError(main, TonesContentProvider.DatabaseErrorCode.OTHER);
        // After 4500 ms the first message has gone, and the second error never showed at all.
        AppRunner.settle(4500);
        assertFalse(AppRunner.visibleTexts(main).contains(full));
        assertFalse(AppRunner.visibleTexts(main).contains(other));

        // Three seconds on: an error without a code shows nothing and does not restart the wait.
        Thread.sleep(DatabaseErrorAwareActivity.ERROR_HANDLING_TIMEOUT_OFFSET + 100);
        // An error with no code shows nothing, and because the OTHER error right after it does
        // show, it did not restart the wait.
        sendError(main, null);
        assertFalse(AppRunner.visibleTexts(main).contains(other));
        sendError(main, TonesContentProvider.DatabaseErrorCode.OTHER);
        assertTrue(AppRunner.visibleTexts(main).contains(other));
    }

    /** What TonesContentProvider broadcasts when SQLite fails. */
    private static void sendError(Activity main, TonesContentProvider.DatabaseErrorCode code) {
        // The code extra is optional; passing null sends the broadcast without it.
        Intent error = new Intent(TonesContentProvider.DB_ERROR_EVENT);
        if (code != null) {
            error.putExtra(TonesContentProvider.DB_ERROR_EVENT_CODE, code);
        }
        main.sendBroadcast(error);
        // Settles 500 ms so that any message is on screen before the caller asserts.
        AppRunner.settle(500);
    }
}
