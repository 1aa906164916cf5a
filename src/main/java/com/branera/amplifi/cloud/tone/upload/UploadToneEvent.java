package com.branera.amplifi.cloud.tone.upload;

import com.branera.amplifi.cloud.generics.GeneralResponseEvent;

/**
 * Basic class for events of tone upload.
 *
 */
public class UploadToneEvent extends GeneralResponseEvent {
    /**
     * UploadToneSuccessEvent uses this implicitly, since it passes no error description.
     */
    public UploadToneEvent() {
    }


    public UploadToneEvent(String errorDescription) {
        super(errorDescription);
    }
}
