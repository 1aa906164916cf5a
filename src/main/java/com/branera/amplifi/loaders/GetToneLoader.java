/*
 * Downloads a tone's data from the server and loads it straight into the shared editor buffer. It
 * returns a success event holding the raw bytes, or a failure event.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.google.inject.Inject;
import com.branera.amplifi.cloud.CloudRoboAsyncTaskLoader;
import com.branera.amplifi.cloud.tone.GetToneFailureEvent;
import com.branera.amplifi.cloud.tone.GetToneResponseEvent;
import com.branera.amplifi.cloud.tone.GetToneSuccessEvent;
import com.branera.amplifi.device.EditorBuffer;

/**
 * Sends request for getting tone data to the server and loads it into the editor buffer
 */
public class GetToneLoader extends CloudRoboAsyncTaskLoader<GetToneResponseEvent> {
    public static final int ID = 15;

    @Inject
    EditorBuffer editorBuffer;

    private long toneId;

    public GetToneLoader(Context context) {
        super(context);
        // -1 marks no tone, which keeps shouldForceLoad false.
        this.toneId = -1;
    }

    public GetToneLoader(Context context, long toneId) {
        super(context);
        this.toneId = toneId;
    }

    @Override
    public boolean shouldForceLoad() {
        return toneId != -1;
    }

    public GetToneResponseEvent doNetworkAction() {
        GetToneResponseEvent responseEvent;
        try {
            byte[] toneDataJson = cloudApiManager.getTone(userToken, toneId);
            // Row id -1 is passed because this tone comes from the cloud and has no local database
            // row.
            boolean success = editorBuffer.loadNewPresetIntoBuffer(toneDataJson, -1);
            if (success) {
                responseEvent = new GetToneSuccessEvent(toneId, toneDataJson);
            } else {
                // Reaching here means the download worked but the buffer would not take the data.
                responseEvent = new GetToneFailureEvent("Couldn't load tone due to file corruption");
            }
        } catch (Exception exception) {
            String errorDescription = getNetworkErrorString(exception);
            responseEvent = new GetToneFailureEvent(errorDescription);
        }
        return responseEvent;
    }
}
