/*
 * Immutable event recording whether an audio sink is connected, fixed when constructed.
 */
package com.branera.amplifi.device.events;

public class AudioSinkConnectedEvent {
    private final boolean connected;

    public AudioSinkConnectedEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return this.connected;
    }
}
