/*
 * Loads one preset already stored on the hardware, chosen by its index, into the shared editor
 * buffer in the background. It caches whether that succeeded until reset.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.google.inject.Inject;
import com.branera.amplifi.device.EditorBuffer;

import roboguice.content.RoboAsyncTaskLoader;

/**
 * Loads a preset stored on the hardware into the current device editor buffer
 */
public class HardwareToneLoader extends RoboAsyncTaskLoader<Boolean> {
    public static int ID = 22;

    @Inject
    private EditorBuffer editorBuffer;

    private Boolean wasSuccessfullyLoaded;

    private long presetIndexId;

    public HardwareToneLoader(Context context, long presetIndexId) {
        super(context);
        this.presetIndexId = presetIndexId;
    }

    public HardwareToneLoader(Context context) {
        super(context);
        // -1 marks no preset chosen; onStartLoading then delivers null instead of loading.
        this.presetIndexId = -1;
    }

    @Override
    public Boolean loadInBackground() {
        // The index is handed straight to the buffer; the loader does no range check of its own.
        boolean success = editorBuffer.loadHardwarePreset(presetIndexId);
        wasSuccessfullyLoaded = success;
        return success;
    }

    @Override
    protected void onStartLoading() {
        // A cached outcome is delivered again rather than loading the same preset a second time.
        if (wasSuccessfullyLoaded != null) {
            deliverResult(wasSuccessfullyLoaded);
        } else if (presetIndexId != -1) {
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
