/*
 * Shows the user's own database tones, as opposed to favorites. Resuming asks for an ordinary sync
 * and pull-to-refresh forces one, both through requestSync. Deleting a tone asks the cloud service
 * to delete its details by row id.
 */
package com.branera.amplifi.ui.tones;

import com.branera.amplifi.cloud.InvalidTokenEvent;
import com.branera.amplifi.cloud.network.CloudAPIIntentService;
import com.branera.amplifi.cloud.sync.SyncAdapter;
import com.branera.amplifi.device.data.ToneDB;
import com.branera.amplifi.device.events.DevicePresetChangeEvent;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.ui.editor.events.PresetChangedEvent;
import com.squareup.otto.Subscribe;

public class MyTonesFragment extends DatabaseTonesFragment {

    @Override
    public boolean areTonesFavorites() {
        return false;
    }

    @Override
    protected void onDeleteToneAction(ToneDB deletedToneDB) {
        CloudAPIIntentService.deleteToneDetails(getActivity(), deletedToneDB.getRowId());
    }

    @Override
    protected void onResumeAction() {
        requestSync(false);
    }

    @Override
    public void onRefresh() {
        // The edit item is hidden while a refresh is running. It may be null if the menu is not
        // built yet.
        if (editItem != null) {
            editItem.setVisible(false);
        }
        requestSync(true);
    }

    /**
     * No sync is requested without user data or for an anonymous user. When the sync request
     * returns false, an InvalidTokenEvent is posted on the bus.
     */
    private void requestSync(boolean forceSync) {
        if (userData != null && !userData.isAnonymous()
                && !SyncAdapter.requestSyncMyTones(getActivity(), forceSync, userData.getUsername())) {
            bus.post(new InvalidTokenEvent());
        }
    }

    @Override
    @Subscribe
    public void onDeviceStateChanged(DeviceStateChangeEvent stateChangeEvent) {
        super.onDeviceStateChanged(stateChangeEvent);
    }

    @Override
    @Subscribe
    public void onPresetChanged(PresetChangedEvent presetChangedEvent) {
        super.onPresetChanged(presetChangedEvent);
    }

    @Override
    @Subscribe
    public void onDevicePresetChanged(DevicePresetChangeEvent devicePresetChangeEvent) {
        super.onDevicePresetChanged(devicePresetChangeEvent);
    }
}
