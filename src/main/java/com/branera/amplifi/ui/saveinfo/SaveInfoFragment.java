/*
 * Save-info screen variant that decides how the current edit is saved to the user's tones. It
 * re-exposes four bus handlers of its base fragment unchanged. On save it first asks the editor
 * buffer to validate the edit. A valid edit of a hardware-loaded preset then goes through a
 * save-as dialog, while any other valid edit gets its missing metadata filled and an upload
 * started.
 */
package com.branera.amplifi.ui.saveinfo;

import android.os.Bundle;

import com.branera.amplifi.device.events.DevicePresetChangeEvent;
import com.branera.amplifi.ui.editor.events.PresetChangedEvent;
import com.branera.amplifi.ui.editor.events.PresetMetaChangeEvent;
import com.branera.amplifi.ui.editor.events.PresetParameterChangeEvent;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class SaveInfoFragment extends BaseSaveInfoFragment {

    /**
     * The song database id travels in the argument bundle under "SONG_DB_ID", so it survives
     * re-creation of the fragment by the framework.
     */
    public static SaveInfoFragment newInstance(long editedToneSongDbId) {
        Bundle bundle = new Bundle();
        bundle.putLong("SONG_DB_ID", editedToneSongDbId);
        SaveInfoFragment fragment = new SaveInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe
    @Override
    public void onDirtyPresetEvent(PresetMetaChangeEvent someEvent) {
        super.onDirtyPresetEvent(someEvent);
    }

    @Subscribe
    @Override
    public void onDirtyPresetEvent(PresetParameterChangeEvent dirtyPresetEvent) {
        super.onDirtyPresetEvent(dirtyPresetEvent);
    }

    @Subscribe
    @Override
    public void onDevicePresetChanged(DevicePresetChangeEvent devicePresetChangeEvent) {
        super.onDevicePresetChanged(devicePresetChangeEvent);
    }

    @Subscribe
    @Override
    public void onPresetChanged(PresetChangedEvent presetChangedEvent) {
        super.onPresetChanged(presetChangedEvent);
    }

    @Override
    protected void saveToMyTonesAction() {
        // The buffer returns "OK" when the edit can be saved; any other string is shown to the
        // user as is in an alert crouton.
        String validation_status = editorBuffer.getValidationStatusForSaving(getActivity());

        if (validation_status.equals("OK")) {
            if (editorBuffer.isHardwarePresetLoaded()) {
                showSaveAsDialog();
            } else {
                fillMissingToneMetaFromValues();
                startUploadToneLoader(false);
            }
        } else {
            Crouton.makeText(activity, validation_status, Style.ALERT).show();
        }

    }

}
