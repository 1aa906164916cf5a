/*
 * Shows an alert banner when the tones content provider broadcasts a database error, listening
 * only while the activity is resumed. Alerts are throttled so that at most one error is handled
 * within each 3000 ms window.
 */
package com.branera.amplifi.ui.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.branera.amplifi.R;
import com.branera.amplifi.device.data.TonesContentProvider;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

@SuppressLint("Registered")
public abstract class DatabaseErrorAwareActivity extends UpdateAwareActivity {

    /**
     * Minimum gap, in milliseconds, between two handled database errors.
     */
    public static final int ERROR_HANDLING_TIMEOUT_OFFSET = 3000;
    /**
     * Starting at -1 lets the first error through: any current clock value minus -1 is far above
     * 3000.
     */
    private long lastDBErrorTimeStamp = -1;

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered here and removed in onPause, so errors broadcast while paused
        // are not shown.
        registerReceiver(databaseErrorReceiver, new IntentFilter(TonesContentProvider.DB_ERROR_EVENT));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(databaseErrorReceiver);
    }

    private BroadcastReceiver databaseErrorReceiver = new BroadcastReceiver() {
        @SuppressLint("UseValueOf")
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(TonesContentProvider.DB_ERROR_EVENT)) {
                final TonesContentProvider.DatabaseErrorCode errorCode = (TonesContentProvider.DatabaseErrorCode) intent.getSerializableExtra("TonesContentProvider/DatabaseError/Code");
                // An error at t=10000 is shown and stamps the time; one at t=12000 gives 2000, not
                // above 3000, and is dropped without moving the stamp; one at t=13500 is shown. A
                // null code is dropped and also leaves the stamp unchanged.
                if ((System.currentTimeMillis() - lastDBErrorTimeStamp > ERROR_HANDLING_TIMEOUT_OFFSET) && (errorCode != null)) {
                    lastDBErrorTimeStamp = System.currentTimeMillis();

                    // The time is stamped before the switch, so a code matching neither case shows
                    // nothing but still starts a new 3000 ms window.
                    switch (errorCode) {
                        case OUT_OF_MEMORY:
                            Crouton.makeText(DatabaseErrorAwareActivity.this, getString(R.string.db_write_error), Style.ALERT).show();
                            break;
                        case OTHER:
                            Crouton.makeText(DatabaseErrorAwareActivity.this, getString(R.string.unrecognized_db_error), Style.ALERT).show();
                            break;
                    }
                }
            }
        }
    };
}
