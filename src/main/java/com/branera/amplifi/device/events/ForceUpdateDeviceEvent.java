package com.branera.amplifi.device.events;

import android.bluetooth.BluetoothDevice;

/**
 * Used to notify any class that the given type of device must have its Firmware updated. This event
 * carries the details of the device and the minimum firmware version it requires.
 *
 */
public class ForceUpdateDeviceEvent {

    private final BluetoothDevice bluetoothDevice;
    private final int deviceProductId;
    private final int minFwVersion;

    /**
     * All three values are stored as given and none is checked, so a null device or a zero version
     * passes through.
     */
    public ForceUpdateDeviceEvent(BluetoothDevice bluetoothDevice, int deviceProductId, int minFwVersion) {
        this.bluetoothDevice = bluetoothDevice;
        this.deviceProductId = deviceProductId;
        this.minFwVersion = minFwVersion;
    }
}
