package com.branera.amplifi.device.events;

import android.bluetooth.BluetoothDevice;

/**
 * This is broadcasted when we detect that the hardware device in question is currently
 * bricked. Notifies the app that it must force a firmware update before the device can be used.
 *
 */
public class DeviceIsBrickedEvent {

    private final BluetoothDevice bluetoothDevice;

    /**
     * The device is stored as given, with no check, so a null device passes through.
     */
    public DeviceIsBrickedEvent(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
