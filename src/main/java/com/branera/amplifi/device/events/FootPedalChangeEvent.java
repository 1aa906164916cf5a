package com.branera.amplifi.device.events;

/**
 * An event to be fired to indicate that the connection status
 * of the footswitch has changed.
 *
 */
public class FootPedalChangeEvent {
    private final Boolean connected;

    public FootPedalChangeEvent(Boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        // Unboxing throws NullPointerException if the event was built with a null Boolean.
        return connected;
    }
}
