/*
 * Supplies the model-specific amp image for the firmware page and re-declares the base bus
 * handlers. setAmpFlashImage maps each known model enum value to a drawable. The three overrides
 * only delegate to AmpFlashFragment, putting @Subscribe on the concrete class that registers with
 * the bus.
 */
package com.branera.amplifi.ui.firmware;

import com.branera.amplifi.R;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.models.ConnectedLine6Device;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateLoadingFailureEvent;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdatesLoadedEvent;
import com.squareup.otto.Subscribe;

public class ProductSpecificAmpFlashFragment extends AmpFlashFragment {

    @Override
    protected void setAmpFlashImage(ConnectedLine6Device updateUILine6Device) {
        // A model not listed leaves the image as it was, and a null model throws
        // NullPointerException at the switch. The FX100 model uses the am_ic_amplifi_100 drawable.
        switch (updateUILine6Device.getModel()){
            case AMPLIFI_75:
                ampFlashImage.setImageResource(R.drawable.am_ic_amplifi_75);
                break;
            case AMPLIFI_30:
                ampFlashImage.setImageResource(R.drawable.am_ic_amplifi_30);
                break;
            case AMPLIFI_150:
                ampFlashImage.setImageResource(R.drawable.am_ic_amplifi_150);
                break;
            case AMPLIFI_FX100:
                ampFlashImage.setImageResource(R.drawable.am_ic_amplifi_100);
                break;
            case AMPLIFI_TT:
                ampFlashImage.setImageResource(R.drawable.am_ic_amplifi_tt);
                break;
        }
    }

    @Override
    @Subscribe
    public void onFirmwareUpdatesLoaded(FirmwareUpdatesLoadedEvent firmwareUpdatesLoadedEvent) {
        super.onFirmwareUpdatesLoaded(firmwareUpdatesLoadedEvent);
    }

    @Override
    @Subscribe
    public void onFirmwareUpdateLoadingFailure(FirmwareUpdateLoadingFailureEvent firmwareUpdateLoadingFailureEvent) {
        super.onFirmwareUpdateLoadingFailure(firmwareUpdateLoadingFailureEvent);
    }

    @Override
    @Subscribe
    public void onDeviceStateChange(DeviceStateChangeEvent deviceStateChangeEvent) {
        super.onDeviceStateChange(deviceStateChangeEvent);
    }
}
