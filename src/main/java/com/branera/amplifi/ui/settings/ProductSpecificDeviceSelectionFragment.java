/*
 * Concrete device screen that maps device names to product pictures and asks the connection
 * manager to check for outdated devices after each resume. It also redeclares the two bus handlers
 * of its base unchanged.
 */
package com.branera.amplifi.ui.settings;

import android.widget.ImageView;

import com.branera.amplifi.R;
import com.branera.amplifi.device.events.AudioSinkConnectedEvent;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.models.Line6Device;
import com.squareup.otto.Subscribe;

public class ProductSpecificDeviceSelectionFragment extends DeviceSelectionFragment {

    @Override
    protected void setDevicePicture(Line6Device device, ImageView devicePicture) {
        // Matching is a case-insensitive substring search in the order below, and the first hit
        // wins; for example, a name "amplifi_tt 01" uppercases to "AMPLIFI_TT 01" and gets the TT
        // picture. With no match the image view is left as it is.
        if (device.getDeviceName().toUpperCase().contains("AMPLIFi_75".toUpperCase())) {
            devicePicture.setImageResource(R.drawable.am_ic_amplifi_75);
        } else if (device.getDeviceName().toUpperCase().contains("AMPLIFi_150".toUpperCase())) {
            devicePicture.setImageResource(R.drawable.am_ic_amplifi_150);
        } else if (device.getDeviceName().toUpperCase().contains("FX100".toUpperCase())) {
            devicePicture.setImageResource(R.drawable.am_ic_amplifi_100);
        } else if (device.getDeviceName().toUpperCase().contains("AMPLIFi_TT".toUpperCase())) {
            devicePicture.setImageResource(R.drawable.am_ic_amplifi_tt);
        } else if (device.getDeviceName().toUpperCase().contains("AMPLIFi_30".toUpperCase())) {
            devicePicture.setImageResource(R.drawable.am_ic_amplifi_30);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base resume, so the lists are already rebuilt and the bus is registered.
        deviceConnectionManager.checkForOutdatedDevices();
    }

    @Subscribe
    @Override
    public void onDeviceStateChanged(DeviceStateChangeEvent stateChangeEvent) {
        super.onDeviceStateChanged(stateChangeEvent);
    }

    @Subscribe
    @Override
    public void onAudioSinkStateChanged(AudioSinkConnectedEvent audioSinkConnectedEvent) {
        super.onAudioSinkStateChanged(audioSinkConnectedEvent);
    }
}
