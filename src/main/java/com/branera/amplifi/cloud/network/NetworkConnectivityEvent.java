/*
 * Immutable bus message holding whether the receiver found a network connection when it checked.
 */
package com.branera.amplifi.cloud.network;

public class NetworkConnectivityEvent {

    private final boolean networkConnectionAvailable;

    public NetworkConnectivityEvent(final boolean networkConnectionAvailable) {
        this.networkConnectionAvailable = networkConnectionAvailable;
    }

    public boolean isNetworkConnectionAvailable() {
        return networkConnectionAvailable;
    }
}
