/*
 * Reads the editor buffer's current tone metadata on a background thread and hands it to the
 * caller as a single SaveLoaderResult. The result is cached in a field, so later starts reuse it
 * without reading the buffer again. The cache lasts until the loader is reset.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.google.inject.Inject;
import com.branera.amplifi.device.EditorBuffer;

import roboguice.content.RoboAsyncTaskLoader;

public class SaveInfoLoader extends RoboAsyncTaskLoader <SaveLoaderResult> {
    
    public static int ID = 6;

    @Inject
    private EditorBuffer editorBuffer;
    private SaveLoaderResult saveLoaderResult;

    public SaveInfoLoader(Context context) {
    super(context);
    }

    @Override
    public SaveLoaderResult loadInBackground() {
        
        // Each field is read in turn and passed through unchanged with no null checks, so a null
        // in the buffer arrives as null in the result.
        String metaName = editorBuffer.getMetaName();
        String metaAuthor = editorBuffer.getMetaAuthor();
        long metaModifieddateMilis = editorBuffer.getMetaModifieddateMilis();
        float metaRating = editorBuffer.getMetaRating();
        String metaBand = editorBuffer.getMetaBand();
        String metaSong = editorBuffer.getMetaSong();        
        String metaGuitarist = editorBuffer.getMetaGuitarist();
        String metaStyle = editorBuffer.getMetaStyle();
        String metaSubstyle = editorBuffer.getMetaSubstyle();
        String metaPtype = editorBuffer.getMetaPtype();
        String metaInstrument = editorBuffer.getMetaInstrument();
        String metaPickuptype = editorBuffer.getMetaPickuptype();
        String metaPickupconfig = editorBuffer.getMetaPickupconfig();
        String metaComments = editorBuffer.getMetaComments();
        
        // Keeping the result in a field lets onStartLoading deliver it again without another
        // background read.
        saveLoaderResult = new SaveLoaderResult (
            metaName,
            metaAuthor,
            metaModifieddateMilis,
            metaRating,
            metaBand,
            metaSong,
            metaGuitarist,
            metaStyle,
            metaSubstyle,
            metaPtype,
            metaInstrument,
            metaPickuptype,
            metaPickupconfig,
            metaComments);

        
        return saveLoaderResult;
    }

    @Override
    protected void onStartLoading() {
      
        // A cached result is delivered at once, so restarting the loader doesn't re-read the
        // buffer; only an empty cache forces a new background load.
        if (saveLoaderResult != null)
            deliverResult(saveLoaderResult);
        else
            forceLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Stopping before the cache is cleared means the next start finds no result and reads the
        // buffer afresh.
        onStopLoading();
        saveLoaderResult = null;
    }
}
