/*
 * Collects what the editor screen needs from the shared EditorBuffer: the processor view
 * descriptions and the preset's meta name. It builds them into one result on a background thread.
 * The result is cached, so a restart delivers it again until onReset clears it.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.google.inject.Inject;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.ui.editor.processor.ProcessorViewDescription;

import java.util.LinkedList;

import roboguice.content.RoboAsyncTaskLoader;

/**
 * Loads information about current preset that is needed for editor screen
 */
public class EditorLoader extends RoboAsyncTaskLoader<EditorLoader.EditorLoaderResult> {
    public static int ID = 5;

    @Inject
    private EditorBuffer editorBuffer;

    private EditorLoaderResult editorLoaderResult;

    public EditorLoader(Context context) {
        super(context);
    }

    @Override
    public EditorLoaderResult loadInBackground() {
        // Both values are read in one background pass, so the screen gets them together in a
        // single delivery.
        LinkedList<ProcessorViewDescription> processorsViewsDescriptions = editorBuffer.getProcessorsViewsDescriptions();
        String newPresetMetaName = editorBuffer.getMetaName();
        // The cache is written on the loader's worker thread and read in onStartLoading.
        editorLoaderResult = new EditorLoaderResult(processorsViewsDescriptions, newPresetMetaName);
        return editorLoaderResult;
    }

    @Override
    protected void onStartLoading() {
        // With a cached result no new load happens, so changes made to the buffer later are not
        // seen until the loader is reset.
        if (editorLoaderResult != null) {
            deliverResult(editorLoaderResult);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Clearing here makes the next start read the buffer again.
        editorLoaderResult = null;
    }

    /**
     * Immutable pair of the processor descriptions and meta name; the list is stored as given and
     * not copied.
     */
    public static class EditorLoaderResult {
        private final LinkedList<ProcessorViewDescription> processorsViewsDescriptions;
        private final String newPresetMetaName;

        public EditorLoaderResult(LinkedList<ProcessorViewDescription> processorsViewsDescriptions, String newPresetMetaName) {
            this.processorsViewsDescriptions = processorsViewsDescriptions;
            this.newPresetMetaName = newPresetMetaName;
        }

        public LinkedList<ProcessorViewDescription> getProcessorsViewsDescriptions() {
            return processorsViewsDescriptions;
        }

        public String getNewPresetMetaName() {
            return newPresetMetaName;
        }
    }
}
