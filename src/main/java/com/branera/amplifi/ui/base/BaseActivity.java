/*
 * Base for activities that tell MainApplication about each lifecycle step and receive event-bus
 * events only between onResume and onPause.
 */
package com.branera.amplifi.ui.base;

import android.os.Bundle;

import com.google.inject.Inject;
import com.branera.amplifi.MainApplication;
import com.branera.amplifi.helpers.MainThreadBus;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base activity that reports its lifecycle to the application and listens on the event bus while resumed.
 */
public abstract class BaseActivity extends RoboFragmentActivity {

    @Inject
    protected MainThreadBus bus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainApplication) getApplicationContext()).activityCreated(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MainApplication) getApplicationContext()).activityResumed(this);
        // Subclass handlers run only while the activity is in the foreground; events posted while
        // it is paused are not delivered to it.
        bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MainApplication) getApplicationContext()).activityPaused(this);
        // Undoes the onResume registration, keeping register and unregister paired on every
        // resume/pause cycle.
        bus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MainApplication) getApplicationContext()).activityDestroyed(this);
    }

}
