package com.branera.amplifi.cloud.tone.upload;

/**
 * Event for failure on uploading of tone to cloud.
 *
 */
public class UploadToneFailureEvent extends UploadToneEvent {
    /**
     * A failure always carries an error description; there is no no-argument form.
     */
    public UploadToneFailureEvent(String errorDescription) {
        super(errorDescription);
    }
}
