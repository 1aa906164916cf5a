package com.branera.amplifi.loaders;

import android.content.Context;

import com.google.inject.Inject;
import com.branera.amplifi.cloud.CloudRoboAsyncTaskLoader;
import com.branera.amplifi.cloud.generics.Result;
import com.branera.amplifi.cloud.tone.share.ShareToneEvent;
import com.branera.amplifi.cloud.tone.share.ShareToneFailureEvent;
import com.branera.amplifi.cloud.tone.share.ShareToneResponse;
import com.branera.amplifi.cloud.tone.share.ShareToneSuccessEvent;
import com.branera.amplifi.device.EditorBuffer;

/**
 * Loader for sharing a tone.
 * <p/>
 * Only shares if doWork is true, otherwise does nothing.
 */
public class ShareToneLoader extends CloudRoboAsyncTaskLoader<ShareToneEvent> {

    /**
     * Fixed at construction. Only the two-argument constructor can set it to true.
     */
    private final boolean hasWorkToDo;

    @Inject private EditorBuffer editorBuffer;

    /**
     * Constructs a loader that shares the tone only if doWork is true.
     * @param context
     * @param doWork
     */
    public ShareToneLoader(Context context, boolean doWork) {
        super(context);
        hasWorkToDo = doWork;
    }

    /**
     * Constructs a loader that does no work.
     * @param context
     */
    public ShareToneLoader(Context context) {
        super(context);
        hasWorkToDo = false;
    }

    @Override
    public boolean shouldForceLoad() {
        // Returning false leaves this loader idle, so no share request is made.
        return hasWorkToDo;
    }

    @Override
    public ShareToneEvent doNetworkAction() {

        ShareToneEvent toneEvent;
        try {
            ShareToneResponse shareResult = cloudApiManager.shareTone(userToken,
                    editorBuffer.getMetaToneId());

            // A null response and a non-OK status are both treated as failure.
            if (shareResult != null && shareResult.getStatus() == Result.Status.OK) {
                toneEvent = new ShareToneSuccessEvent(shareResult, editorBuffer.getMetaName());
            } else {
                // The message starts empty. handleServerError receives the event together with the
                // response.
                toneEvent = new ShareToneFailureEvent("");
                this.handleServerError(toneEvent, shareResult);
            }
        } catch (Exception ex) {
            String message = this.getNetworkErrorString(ex);
            toneEvent = new ShareToneFailureEvent(message);
        }
        return toneEvent;
    }
}
