/*
 * On each broadcast it receives, the receiver checks connectivity again through Utils instead of
 * reading the Intent. It posts the result as a NetworkConnectivityEvent on the injected
 * MainThreadBus and records it as a Crashlytics custom key.
 */
package com.branera.amplifi.cloud.network;

import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.helpers.Utils;

import roboguice.receiver.RoboBroadcastReceiver;

public class NetworkConnectivityBroadcastReceiver extends RoboBroadcastReceiver {

    @Inject
    MainThreadBus bus;

    @Override
    protected void handleReceive(final Context context, final Intent intent) {
        super.handleReceive(context, intent);
        boolean hasNetworkConnection = Utils.hasNetworkConnection(context);
        bus.post(new NetworkConnectivityEvent(hasNetworkConnection));
        Crashlytics.setBool("INTERNET_CONNECTION", hasNetworkConnection);
    }
}
