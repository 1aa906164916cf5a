/*
 * Base for screens that need the connected device: the subclass names a layout and a
 * DimLinearLayout inside it, which is shown with a "disconnected" message whenever the device is
 * offline. Visibility is set from EditorBuffer on each resume and then follows
 * DeviceStateChangeEvent while the fragment is registered on the bus.
 */
package com.branera.amplifi.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.ui.custom.DimLinearLayout;
import com.squareup.otto.Subscribe;

public abstract class HardwareAwareFragment extends AnalyticsRoboFragment {
    @Inject
    protected EditorBuffer amplifiDeviceManager;

    @Inject
    private MainThreadBus mainThreadBus;
    private DimLinearLayout disabledScreenView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getInflatingLayoutResourceId(), container, false);
        // The id from getDisabledScreenResourceId must point to a DimLinearLayout in the inflated
        // layout; any other view type fails this cast.
        disabledScreenView = (DimLinearLayout) view.findViewById(getDisabledScreenResourceId());
        disabledScreenView.setTextMessageFromResource(R.string.hardware_disconnected_screen);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume because state-change events posted while paused were not
        // received.
        disabledScreenView.setVisibility(amplifiDeviceManager.hasConnectedSppAndIsOnline() ? View.GONE : View.VISIBLE);
        mainThreadBus.register(this);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, so no event reaches the overlay after the fragment
        // begins pausing.
        mainThreadBus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onDeviceStateChanged(DeviceStateChangeEvent stateChangeEvent) {
        // A connected event hides the overlay; any other state shows it.
        disabledScreenView.setVisibility(stateChangeEvent.isDeviceConnected() ? View.GONE : View.VISIBLE);
    }

    public abstract int getInflatingLayoutResourceId();
    public abstract int getDisabledScreenResourceId();
}
