package com.branera.amplifi.device.events;

/**
 * Used to indicate that the signal chain has been invalidated, possibly
 * due to a preset change that was made on the device.
 *
 */
public class DevicePresetChangeEvent {
}
