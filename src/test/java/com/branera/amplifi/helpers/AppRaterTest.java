package com.branera.amplifi.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** X2: the app-rating dialog after enough launches and days, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    private static final long DAY = 86400000L;

    @Test
    public void rateDialogAfterEightLaunchesAndThreeDays() {
        Context app = AppRunner.app();
        AppRunner.storeUser("ann");
        // Seven earlier launches, the first four days ago; Bluetooth on, so no Bluetooth dialog comes first.
        LocalStorage.putLaunchCount(app, 7);
        LocalStorage.putFirstLaunchDate(app, System.currentTimeMillis() - 4 * DAY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        AppRunner.start(null);
        AppRunner.settle(2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.rate_app), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.settle(100);
        assertFalse(dialog.isShowing());
        assertTrue(LocalStorage.getDoNotShowRateDialog(app));
    }

    @Test
    public void launchAndDayCountsWithRemindLaterAndNoThanks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Eight launches on the first day: not yet.
        assertEquals(-1, launchesUntilPrompt(activity, 8));
        // Three days later it prompts at once.
        LocalStorage.putFirstLaunchDate(activity, System.currentTimeMillis() - 3 * DAY);
        assertTrue(AppRater.shouldShowRateDialog(activity));

        // "Remind later": eight more launches; the first-launch date stays.
        press(activity, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(7, launchesUntilPrompt(activity, 20));

        // "Rate" with no store app to take the link keeps the prompt; "No thanks" ends it for good.
        press(activity, AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppRater.shouldShowRateDialog(activity));
        press(activity, AlertDialog.BUTTON_NEGATIVE);
        long count = LocalStorage.getLaunchCount(activity);
        assertEquals(-1, launchesUntilPrompt(activity, 20));
        assertEquals(count, LocalStorage.getLaunchCount(activity));
    }

    private static void press(Activity activity, int button) {
        AlertDialog dialog = AppRater.prepareRateDialog(activity);
        dialog.show();
        dialog.getButton(button).performClick();
        AppRunner.settle(100);
    }

    /** Launches without a prompt before the first that prompts, or -1 if none of them does. */
    private static int launchesUntilPrompt(Context context, int launches) {
        for (int i = 0; i < launches; i++) {
            if (AppRater.shouldShowRateDialog(context)) {
                return i;
            }
        }
        return -1;
    }
}
