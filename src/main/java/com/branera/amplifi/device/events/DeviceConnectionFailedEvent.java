package com.branera.amplifi.device.events;

/**
 * Used to notify that the device connection has failed.
 *
 */
public class DeviceConnectionFailedEvent {
}
