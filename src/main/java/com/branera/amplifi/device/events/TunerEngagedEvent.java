package com.branera.amplifi.device.events;

/**
 * This event indicates that the tuner has been engaged or disengaged either on device or app.
 *
 */

public class TunerEngagedEvent {

    private final boolean engaged;
    /**
     * True when the change came from the hardware, false when the app triggered it.
     */
    private final boolean onDevice;

    public TunerEngagedEvent(boolean engaged, boolean onDevice) {
        this.engaged = engaged;
        this.onDevice = onDevice;
    }

    public boolean isEngaged() {
        return engaged;
    }

    public boolean isOnDevice() {
        return onDevice;
    }
}
