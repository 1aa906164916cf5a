/*
 * Supplies the splash screen's product check for incoming tone links and re-declares its
 * offline-ready handler for the bus.
 */
package com.branera.amplifi.ui;

import android.content.Intent;

import com.branera.amplifi.device.events.OfflineInitializedEvent;
import com.branera.amplifi.ui.base.SplashActivity;
import com.squareup.otto.Subscribe;

public class ProductSpecificSplashActivity extends SplashActivity {
    private static final String AMPLIFI_SCHEME = "amplifi";

    /**
     * Only a data URI whose scheme is exactly "amplifi" counts as a match.
     */
    @Override
    protected boolean isCorrectToneScheme(final Intent intent) {
        return AMPLIFI_SCHEME.equals(intent.getScheme());
    }

    @Override
    @Subscribe
    public void onOfflineInitialized(OfflineInitializedEvent event) {
        // Re-declared so the subscription sits on this concrete class; SplashActivity then posts
        // the delayed routing.
        super.onOfflineInitialized(event);
    }
}
