/*
 * Carries the upload reply together with the toneDBRowID value the caller passes in. Both are set
 * once in the constructor, have no setters, and are only read afterwards.
 */
package com.branera.amplifi.cloud.tone.upload;

/**
 * Event for successful uploading of tone to a cloud.
 *
 */
public class UploadToneSuccessEvent extends UploadToneEvent {
    private UploadToneData uploadToneData;
    private long           toneDBRowID;

    public UploadToneSuccessEvent(UploadToneData uploadToneData, long toneDBRowID) {
        this.uploadToneData = uploadToneData;
        this.toneDBRowID = toneDBRowID;
    }

    public UploadToneData getUploadToneData() {
        return uploadToneData;
    }

    public long getToneDBRowID() {
        return toneDBRowID;
    }
}
