package com.branera.amplifi.device.models;

import android.bluetooth.BluetoothDevice;

/**
 * Represents a device to which we are currently connected to and has the appropriate
 * information related to it. The firmware version, model name, whatever we need to know
 * to properly interact with the device.
 *
 */
public class ConnectedLine6Device {


    private final BluetoothDevice bluetoothDevice;
    /**
     * The short model name.
     */
    private String modelName;
    /**
     * The official model name.
     */
    private String officialModelName;
    /**
     * Kept as an int. The product codes are longs, but all of them fit in 32 bits, for example
     * 0x00200001.
     */
    private final int productMidiId;
    private String firmwareVersionAsString;
    private int firmwareVersion;
    private Model model;

    /**
     * A collection of models that this software will support.
     */
    public enum Model{
        /**
         * Declaration order is not tied to product codes; the mapping happens only in the
         * constructor switch.
         */
        AMPLIFI_75,
        AMPLIFI_150,
        AMPLIFI_30,
        AMPLIFI_FX100,
        AMPLIFI_TT,
        FIREHAWK_FX,
        FIREHAWK_1500,
        UNKNOWN
    }

    public ConnectedLine6Device(String modelName, String officialModelName, int productMidiId, String firmwareVersionAsString, int firmwareVersion, BluetoothDevice bluetoothDevice) {
        this.modelName = modelName;
        this.officialModelName = officialModelName;
        this.productMidiId = productMidiId;
        this.firmwareVersionAsString = firmwareVersionAsString;
        this.firmwareVersion = firmwareVersion;
        this.bluetoothDevice = bluetoothDevice;

        // Maps the product code to a model. Each case casts the long constant to int so it can
        // serve as a switch label. Unlisted codes, including UNDEFINED_MIDI_ID cast to -1, fall
        // through to UNKNOWN.
        switch (productMidiId) {
            case (int)Line6Device.L6MIDI_PRODID_TONEMATCH:
                model = Model.AMPLIFI_75;
                break;
            case (int)Line6Device.L6MIDI_PRODID_TONEMATCH_150:
                model = Model.AMPLIFI_150;
                break;
            case (int)Line6Device.L6MIDI_PRODID_AMPLIFI_30:
                model = Model.AMPLIFI_30;
                break;
            case (int)Line6Device.L6MIDI_PRODID_TONEMATCH_TT:
                model = Model.AMPLIFI_TT;
                break;
            case (int)Line6Device.L6MIDI_PRODID_TONEMATCH_FX100:
                model = Model.AMPLIFI_FX100;
                break;
            case (int)Line6Device.L6MIDI_PRODID_PHOENIXFLOOR:
                model = Model.FIREHAWK_FX;
                break;
            case (int)Line6Device.L6MIDI_PRODID_PHOENIXAMP:
                model = Model.FIREHAWK_1500;
                break;
            default:
                model = Model.UNKNOWN;
        }
    }

    public String getModelName() {
        return modelName;
    }

    public String getOfficialModelName(){ return officialModelName; }

    public String getFirmwareVersionAsString() {
        return firmwareVersionAsString;
    }

    public int getFirmwareVersion(){ return firmwareVersion; }

    public Model getModel(){return this.model;}

    /**
     * Returns the midi ID of the currently connected device.
     * @return the product code currently associated with the connected device.
     * {@link Line6Device#L6MIDI_PRODID_TONEMATCH} can be compared to this for, for instance
     * amplifi 75 devices.
     */
    public long getMidiId(){
        // Widened back to long so it compares directly with the Line6Device constants.
        return productMidiId;
    }

    public String getMidiInHexFormat(){
        // Prints eight zero-padded hex digits, for example 0x00200001 for the Amplifi 75 code. A
        // negative ID such as -1 prints as 0xffffffff.
        return String.format("0x%08x", productMidiId);
    }

    public BluetoothDevice getBluetoothDevice(){
        return bluetoothDevice;
    }
}
