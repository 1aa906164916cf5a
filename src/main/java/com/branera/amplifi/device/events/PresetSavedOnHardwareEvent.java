package com.branera.amplifi.device.events;

/**
 * An event that signals that a preset has been saved to hardware.
 * It carries the hardware index of the preset in question.
 */

public class PresetSavedOnHardwareEvent {

    /**
     * Held as a long, although HardwareToneInfo keeps bank and position as ints.
     */
    private long presetIndex;

    public PresetSavedOnHardwareEvent(long presetIndex) {
        this.presetIndex = presetIndex;
    }

    public long getPresetIndex() {
        return presetIndex;
    }
}
