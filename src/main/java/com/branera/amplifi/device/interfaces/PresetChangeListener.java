package com.branera.amplifi.device.interfaces;

import com.branera.amplifi.ui.editor.events.PresetChangedEvent;

/**
 * This interface is used by any class that wishes to be notified when the preset
 * changes.
 *
 */
public interface PresetChangeListener {
    /**
     * Takes the UI editor's PresetChangedEvent, not the device-side DevicePresetChangeEvent.
     */
    void onPresetChanged(PresetChangedEvent presetChangedEvent);
}
