package com.branera.amplifi.device.models;

import android.bluetooth.BluetoothDevice;

/**
 * This model represents a generic Line 6 Amplifi product, wrapping the
 * underlying bluetooth device. The product code constants identify the
 * supported device types.
 *
 */
public class Line6Device {

    /** The (current) default product code for all TONEMATCH devices. */
    public static final long L6MIDI_PRODID_TONEMATCH      = 0x00200001L;

    /**
     * All product codes share the 0x0020 high word; only the low word differs per model, running
     * from 1 to 7.
     */
    public static final long L6MIDI_PRODID_TONEMATCH_FX100 = 0x00200003L;

    /** The (current) default product code for all TONEMATCH 150 devices. */
    public static final long L6MIDI_PRODID_TONEMATCH_150  = 0x00200002L;

    /** The (current) default product code for all TONEMATCH TT devices. */
    public static final long L6MIDI_PRODID_TONEMATCH_TT   = 0x00200005L;

    public static final long L6MIDI_PRODID_AMPLIFI_30 = 0x00200007L;

    public static final long L6MIDI_PRODID_PHOENIXFLOOR   = 0X00200004L;

    public static final long L6MIDI_PRODID_PHOENIXAMP = 0x00200006L;

    /**
     * Product code used when the device type is undefined.
     */
    public static final long UNDEFINED_MIDI_ID = -1L;

    /**
     * The wrapped device must not be null, because getDeviceName dereferences it without a check.
     */
    private final BluetoothDevice device;

    public Line6Device(BluetoothDevice device) {
        this.device = device;
    }

    public String getDeviceName() {
        // BluetoothDevice.getName returns null when the name is unavailable, so callers must allow
        // for that.
        return device.getName();
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
