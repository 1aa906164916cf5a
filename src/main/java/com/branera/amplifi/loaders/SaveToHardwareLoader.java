/*
 * Writes the editor buffer's current tone to a preset slot on the hardware in the background,
 * reporting success as a Boolean. Before the write it stamps the tone with the author and time
 * from SaveFillMetaData. The result is cached until the loader is reset.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.google.inject.Inject;
import com.branera.amplifi.device.EditorBuffer;

import roboguice.content.RoboAsyncTaskLoader;

public class SaveToHardwareLoader extends RoboAsyncTaskLoader<Boolean> {
    
    public static int ID = 1;

    @Inject
    private EditorBuffer editorBuffer;

    private int presetIndexId;
    private Boolean wasSuccessfullyLoaded;
    
    private SaveFillMetaData currentSaveFillMetaData;
    
    public SaveToHardwareLoader(Context context, SaveFillMetaData currentSaveFillMetaData, int presetIndex) {
        super(context);
        this.presetIndexId = presetIndex;
        this.currentSaveFillMetaData = currentSaveFillMetaData;
    }
    
    /**
     * Builds an idle loader: the preset index of -1 keeps onStartLoading from forcing a load, and
     * no metadata is set.
     */
    public SaveToHardwareLoader(Context context) {
        super(context);
        this.presetIndexId = -1;
        }

    @Override
    public Boolean loadInBackground() {
      
      // Stamping comes before the save, so the stored preset carries the new author and time.
      editorBuffer.setMetaAuthor(currentSaveFillMetaData.getCurrentMetaAuthor());
      editorBuffer.setMetaModifieddate(currentSaveFillMetaData.getCurrentMetaModifdate());
      wasSuccessfullyLoaded = editorBuffer.saveCurrentToHardware(presetIndexId);
      
      return wasSuccessfullyLoaded;
    }

    @Override
    protected void onStartLoading() {
      
      // A cached result is redelivered; without one, a load runs only for a real preset index,
      // never for -1.
      if (wasSuccessfullyLoaded != null)
        deliverResult(wasSuccessfullyLoaded);
      else if (presetIndexId != -1)
        forceLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        wasSuccessfullyLoaded = null;
    }
}
