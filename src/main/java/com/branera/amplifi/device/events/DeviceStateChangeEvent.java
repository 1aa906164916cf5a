package com.branera.amplifi.device.events;

import com.branera.amplifi.device.AmplifiDeviceManager;

/**
 * Used to notify the app that there has been a change in the connection state
 * of the {@link AmplifiDeviceManager}.
 *
 */
public class DeviceStateChangeEvent {

    /**
     * Package-private and mutable. The four predicates below are mutually exclusive, and all four
     * return false when state is null.
     */
    AmplifiDeviceManager.AmplifiDeviceManagerState state;

    public DeviceStateChangeEvent(AmplifiDeviceManager.AmplifiDeviceManagerState state) {
        this.state = state;
    }

    public boolean isDeviceConnected() {
        return state == AmplifiDeviceManager.AmplifiDeviceManagerState.CONNECTED;
    }

    public boolean isDeviceConnecting() {
        return state == AmplifiDeviceManager.AmplifiDeviceManagerState.CONNECTING;
    }

    public boolean isDeviceDisconnecting() {
        return state == AmplifiDeviceManager.AmplifiDeviceManagerState.DISCONNECTING;
    }

    public boolean isDeviceDisconnected() {
        return state == AmplifiDeviceManager.AmplifiDeviceManagerState.DISCONNECTED;
    }
}
