/*
 * Sets the details page's title image from the model name text. It also re-declares the completion
 * handler so that @Subscribe sits on the concrete class.
 */
package com.branera.amplifi.ui.firmware;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateCompletedEvent;
import com.squareup.otto.Subscribe;

/**
 * This class is the specific details fragment view
 */
public class ProductSpecificUpdateDetailsFragment extends UpdateDetailsFragment {

    /**
     * Sets the title image for the corresponding model name
     */
    @Override
    protected void setAmpTitleImage(String modelName) {
        // Both sides are upper-cased, so matching ignores case: "amplifi_75" becomes "AMPLIFI_75"
        // and picks the 75 image. FX100 is matched as a substring, so any name containing it
        // qualifies. A null or unmatched name leaves the image unchanged.
        if (modelName != null) {
            if (modelName.toUpperCase().equals("AMPLIFi_75".toUpperCase())) {
                ampTitleImage.setImageResource(R.drawable.am_ic_amplifi_75);
            } else if (modelName.toUpperCase().equals("AMPLIFi_150".toUpperCase())) {
                ampTitleImage.setImageResource(R.drawable.am_ic_amplifi_150);
            } else if (modelName.toUpperCase().contains("FX100".toUpperCase())) {
                ampTitleImage.setImageResource(R.drawable.am_ic_amplifi_100);
            } else if (modelName.toUpperCase().equals("AMPLIFi_TT".toUpperCase())) {
                ampTitleImage.setImageResource(R.drawable.am_ic_amplifi_tt);
            } else if (modelName.toUpperCase().equals("AMPLIFi_30".toUpperCase())) {
                ampTitleImage.setImageResource(R.drawable.am_ic_amplifi_30);
            }
        }
    }

    @Override
    @Subscribe
    public void onFirmwareUpdateCompleted(FirmwareUpdateCompletedEvent event) {
        super.onFirmwareUpdateCompleted(event);
    }
}
