package com.branera.amplifi.device.events;

import android.bluetooth.BluetoothDevice;

import com.branera.amplifi.device.DeviceConnectionManager;

/**
 * This event indicates that we are currently in the process
 * of reconnecting to a device with the model name returned by {@link #getModelName()}.
 *
 */
public class DeviceReconnectionAttemptEvent {

    private String modelNameFromBluetoothDevice;

    public DeviceReconnectionAttemptEvent(BluetoothDevice connectingDevice) {

        // The model name is resolved once, here, so later changes to the Bluetooth device are not
        // seen by getModelName.
        modelNameFromBluetoothDevice = DeviceConnectionManager.getModelNameFromBluetoothDevice(connectingDevice);
    }

    public String getModelName() {
        return modelNameFromBluetoothDevice;
    }
}
