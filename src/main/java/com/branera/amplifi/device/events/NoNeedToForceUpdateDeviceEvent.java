package com.branera.amplifi.device.events;

/**
 * Signals that no forced firmware update is needed.
 *
 */
public class NoNeedToForceUpdateDeviceEvent {
}
