/*
 * Sets the amp artwork from the connected device's model and adds no sliders beyond the guitar and
 * master ones from the parent. The three product-specific hooks are empty, so the parent's load
 * task shows, reads and sets only those two sliders. Both event handlers only forward to the
 * parent, with @Subscribe declared again on this class.
 */
package com.branera.amplifi.ui.volume;

import com.branera.amplifi.R;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.models.ConnectedLine6Device;
import com.branera.amplifi.ui.editor.events.VolumeChangeEvent;
import com.squareup.otto.Subscribe;

/**
 * Class that handles the Volume screen
 */
public class ProductSpecificVolumeFragment extends VolumeFragment {

    @Override
    protected void setCorrectAmplifiGraphic() {
        ConnectedLine6Device connectedDevice = amplifiDeviceManager.getConnectedLine6Device();
        // With no connected device, or a model not listed here, the image keeps what the layout
        // set; AMPLIFI_75 and AMPLIFI_150 share one drawable.
        if (connectedDevice != null) {
            switch (connectedDevice.getModel()) {
                case AMPLIFI_FX100:
                    ampTopImage.setImageResource(R.drawable.amp_100);
                    break;
                case AMPLIFI_TT:
                    ampTopImage.setImageResource(R.drawable.amp_tt);
                    break;
                case AMPLIFI_75:
                case AMPLIFI_150:
                    ampTopImage.setImageResource(R.drawable.amp_75);
                    break;
                case AMPLIFI_30:
                    ampTopImage.setImageResource(R.drawable.amp_fh30);
                    break;
            }
        }
    }

    @Override
    protected void hideProductSpecificSliders() {
    }

    @Override
    protected void fetchProductSpecificValues() {
    }

    @Override
    protected void updateProductSpecificSliders() {
    }

    @Override
    @Subscribe
    public void onVolumeChanged(VolumeChangeEvent volumeChangeEvent) {
        super.onVolumeChanged(volumeChangeEvent);
    }

    @Subscribe
    @Override
    public void onDeviceStateChanged(DeviceStateChangeEvent stateChangeEvent) {
        super.onDeviceStateChanged(stateChangeEvent);
    }
}
