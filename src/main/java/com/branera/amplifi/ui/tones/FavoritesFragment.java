/*
 * Favorites version of the database tone list: it loads favorite tones, deletes a tone by
 * unfavoriting it in the cloud, and requests a favorites sync on resume (normal) and on
 * pull-to-refresh (forced). After a favorites sync ends, it shows or hides the empty-state view
 * based on the adapter's row count.
 */
package com.branera.amplifi.ui.tones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branera.amplifi.R;
import com.branera.amplifi.cloud.InvalidTokenEvent;
import com.branera.amplifi.cloud.network.CloudAPIIntentService;
import com.branera.amplifi.cloud.sync.SyncAdapter;
import com.branera.amplifi.device.data.ToneDB;
import com.branera.amplifi.device.events.DevicePresetChangeEvent;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.ui.editor.events.PresetChangedEvent;
import com.squareup.otto.Subscribe;

/**
 * Controller for favorites listing
 */
public class FavoritesFragment extends DatabaseTonesFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //set no favorites text view
        View noFavoritesToneInfoView = inflater.inflate(R.layout.no_favorites_tone_info, noTonesInfoView, true);
        if(tonesAdapter.getCount() == 0) {
            noFavoritesToneInfoView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public boolean areTonesFavorites() {
        return true;
    }

    @Override
    protected void onDeleteToneAction(ToneDB deletedToneDB) {
        CloudAPIIntentService.unfavoriteTone(getActivity(), deletedToneDB.getToneId(), "");
    }

    @Override
    protected void onResumeAction() {
        requestSync(false);
    }

    @Override
    public void onRefresh() {
        if (editItem != null) {
            // Hidden while syncing; the base class's onSyncEnded shows it again.
            editItem.setVisible(false);
        }
        requestSync(true);
    }

    private void requestSync(boolean force) {
        // No sync is requested when user data is missing or anonymous; a false result from the
        // sync request is posted on the bus as an InvalidTokenEvent.
        if(userData != null) {
            if(!userData.isAnonymous()) {
                if (!SyncAdapter.requestSyncFavoriteTones(getActivity(), force, userData.getUsername())) {
                    bus.post(new InvalidTokenEvent());
                }
            }
        }
    }

    @Override
    public void onSyncEnded(boolean isFavourite) {
        super.onSyncEnded(isFavourite);
        // Example: a favorites sync that ends with 3 rows in the adapter hides the empty view, and
        // one with 0 rows shows it; non-favorite syncs leave it alone.
        if(isFavourite) {
            //no favorite view is hidden if there are any tones
            if (tonesAdapter.getCount() != 0) {
                noTonesInfoView.setVisibility(View.GONE);
            } else { //view is shown if the are no tones in adapter after sync
                noTonesInfoView.setVisibility(View.VISIBLE);
            }
        }
    }


    //overriding the annotations, otherwise these method will not receive notifications

    @Subscribe
    @Override
    public void onDeviceStateChanged(DeviceStateChangeEvent stateChangeEvent) {
        super.onDeviceStateChanged(stateChangeEvent);
    }

    @Subscribe
    @Override
    public void onPresetChanged(PresetChangedEvent presetChangedEvent) {
        super.onPresetChanged(presetChangedEvent);
    }

    @Subscribe
    @Override
    public void onDevicePresetChanged(DevicePresetChangeEvent devicePresetChangeEvent) {
        super.onDevicePresetChanged(devicePresetChangeEvent);
    }
}
