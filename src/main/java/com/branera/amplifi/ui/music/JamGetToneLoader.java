/*
 * Loads one tone file's JSON into the injected editor buffer on a background thread and reports a
 * success event with the tone id and bytes, or a failure event. The result is cached in data by
 * onLoadInBackground, so a later start delivers the cached result instead of loading again.
 * onReset clears the cache. The bus and buffer come from RoboGuice injection.
 */
package com.branera.amplifi.ui.music;

import android.content.Context;

import com.google.inject.Inject;
import com.branera.amplifi.cloud.tone.GetToneFailureEvent;
import com.branera.amplifi.cloud.tone.GetToneResponseEvent;
import com.branera.amplifi.cloud.tone.GetToneSuccessEvent;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.helpers.MainThreadBus;

import roboguice.content.RoboAsyncTaskLoader;

public class JamGetToneLoader extends RoboAsyncTaskLoader<GetToneResponseEvent> {
    /**
     * Identifies this loader among others managed by the same LoaderManager.
     */
    public static final int ID = 1004;

    @Inject
    protected MainThreadBus bus;

    @Inject
    EditorBuffer editorBuffer;

    protected String userToken;
    JamJsonFile jamJsonFile;
    protected GetToneResponseEvent data;

    public JamGetToneLoader(Context context, JamJsonFile jamJsonFile) {
        super(context);
        this.jamJsonFile = jamJsonFile;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is sent again; with a file a load starts; with no file null is delivered
        // so the caller still gets a result.
        if (data != null)
            deliverResult(data);
        else if (shouldForceLoad())
            forceLoad();
        else
            deliverResult(null);
    }

    @Override
    public GetToneResponseEvent loadInBackground() {
        // json must have been set through setJson before loading. getBytes uses the platform
        // default charset.
        byte[] toneDataJson = jamJsonFile.getJson().getBytes();
        boolean success = editorBuffer.loadNewPresetIntoBuffer(toneDataJson, -1L);
        // returnId gives text that Long.valueOf parses back. A null id, which happens when the
        // file has no meta, is reported as a failure.
        return success && jamJsonFile.returnId() != null ? new GetToneSuccessEvent(Long.valueOf(jamJsonFile.returnId()), toneDataJson) : new GetToneFailureEvent("Couldn't load tone due to file corruption");
    }

    @Override
    protected GetToneResponseEvent onLoadInBackground() {
        // Stores the result as it is produced on the worker, so onStartLoading can resend it
        // later.
        return this.data = super.onLoadInBackground();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Stopping and then dropping the cache means the next start loads from the file again.
        onStopLoading();
        data = null;
    }

    public boolean shouldForceLoad() {
        return jamJsonFile != null;
    }


}
