/*
 * Chooses the device picture for the firmware update dialog from the model passed in its
 * arguments. It also re-declares the progress handler so that @Subscribe sits on the concrete
 * class.
 */
package com.branera.amplifi.ui.firmware;

import com.branera.amplifi.R;
import com.branera.amplifi.device.events.UpdateDialogEvent;
import com.branera.amplifi.device.models.ConnectedLine6Device;
import com.squareup.otto.Subscribe;

public class ProductSpecificFirmwareUpdateDialogFragment extends FirmwareUpdateDialogFragment {

    @Override
    protected void setDeviceImageView(ConnectedLine6Device.Model connectedLine6Model) {
        // AMPLIFI_75 and AMPLIFI_150 share one image. A model not listed leaves the image view as
        // it was inflated.
        switch (connectedLine6Model){
            case AMPLIFI_75:
                deviceImageView.setImageResource(R.drawable.img_amp_75_150);
                break;
            case AMPLIFI_30:
                deviceImageView.setImageResource(R.drawable.img_amp_30);
                break;
            case AMPLIFI_150:
                deviceImageView.setImageResource(R.drawable.img_amp_75_150);
                break;
            case AMPLIFI_FX100:
                deviceImageView.setImageResource(R.drawable.img_amp_100);
                break;
            case AMPLIFI_TT:
                deviceImageView.setImageResource(R.drawable.img_amp_tt);
                break;
        }
    }

    @Override
    @Subscribe
    public void onUpdateDialogEvent(UpdateDialogEvent updateDialogEvent) {
        super.onUpdateDialogEvent(updateDialogEvent);
    }
}
