package com.branera.amplifi.ui;

import android.content.Intent;

import com.branera.amplifi.device.events.OfflineInitializedEvent;
import com.branera.amplifi.ui.base.SplashActivity;
import com.squareup.otto.Subscribe;

public class ProductSpecificSplashActivity extends SplashActivity {
    private static final String AMPLIFI_SCHEME = "amplifi";

    /**
     * Any data string that contains "amplifi" anywhere counts as a match, not only the scheme
     * part.
     */
    @Override
    protected boolean isCorrectToneScheme(final Intent intent) {
        return intent.getDataString().contains(AMPLIFI_SCHEME);
    }

    @Override
    @Subscribe
    public void onOfflineInitialized(OfflineInitializedEvent event) {
        super.onOfflineInitialized(event);
    }
}
