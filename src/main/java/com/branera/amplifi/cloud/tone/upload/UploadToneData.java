/*
 * Holds the tone id and revision number that Gson reads from the tone_id and revisions_id keys of
 * an upload reply.
 */
package com.branera.amplifi.cloud.tone.upload;

import com.google.gson.annotations.SerializedName;

public class UploadToneData {
    @SerializedName("tone_id")
    private String toneId;
    @SerializedName("revisions_id")
    private int    revisionsId;

    public String getToneId() {
        return toneId;
    }

    public int getRevisionsId() {
        return revisionsId;
    }
}
