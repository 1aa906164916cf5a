/*
 * Loads a tone preset blob from the database into the shared editor buffer on a background thread.
 * It reports whether that worked and keeps the result until the loader is reset.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.google.inject.Inject;
import com.branera.amplifi.device.EditorBuffer;

import roboguice.content.RoboAsyncTaskLoader;

/**
 * Loads tone data from the database and load it into the current device editor buffer
 */
public class DatabaseLoadToneLoader extends RoboAsyncTaskLoader<Boolean> {
    public static int ID = 21;

    @Inject
    private EditorBuffer editorBuffer;

    private Boolean wasSuccessfullyLoaded;

    private long toneDbRowId;
    private byte[] tonePresetBlob;

    public DatabaseLoadToneLoader(Context context, long toneRowId, byte[] tonePresetBlob) {
        super(context);
        this.toneDbRowId = toneRowId;
        this.tonePresetBlob = tonePresetBlob;
    }

    public DatabaseLoadToneLoader(Context context) {
        super(context);
        // Uses -1 to mean no tone; tonePresetBlob stays null, and onStartLoading then delivers
        // null without loading.
        this.toneDbRowId = -1;
    }

    @Override
    public Boolean loadInBackground() {
        // Passes the database row id along with the blob, so the buffer knows which stored tone it
        // now holds.
        boolean success = editorBuffer.loadNewPresetIntoBuffer(tonePresetBlob, toneDbRowId);
        wasSuccessfullyLoaded = success;
        return success;
    }

    @Override
    protected void onStartLoading() {
        // A cached outcome is delivered again, so a restart (for example after rotation) does not
        // load the preset twice.
        if (wasSuccessfullyLoaded != null) {
            deliverResult(wasSuccessfullyLoaded);
        } else if (toneDbRowId != -1) {
            forceLoad();
        } else {
            deliverResult(null);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Clearing the cache lets the next start load again.
        wasSuccessfullyLoaded = null;
    }
}
