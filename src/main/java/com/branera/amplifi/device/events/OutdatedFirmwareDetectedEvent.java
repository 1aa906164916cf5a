package com.branera.amplifi.device.events;

/**
 * This event indicates that a device has been detected with outdated firmware.
 * The deviceName identifies the device in question.
 *
 */
public class OutdatedFirmwareDetectedEvent {

    /**
     * Identifies the device by name only, so two devices sharing a name cannot be told apart.
     */
    private String deviceName;

    public OutdatedFirmwareDetectedEvent(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
