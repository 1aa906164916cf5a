package com.branera.amplifi.device.interfaces;

import com.branera.amplifi.device.events.DeviceStateChangeEvent;

/**
 * Any class that displays anything dependent on any change in the current device manager state should 
 * implement this interface so that they get a callback each time there is an event change.
 *
 */
public interface DeviceStateChangeListener{
    /**
     * Implementers should use the event's is-predicates, since its state field is package-private.
     */
    void onDeviceStateChanged(DeviceStateChangeEvent deviceStateChangeEvent);
}
