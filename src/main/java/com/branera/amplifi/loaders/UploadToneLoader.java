/*
 * Saves the editor buffer's tone to the local tones database, then sends it to the cloud, and
 * returns the outcome as an UploadToneEvent instead of throwing. Locally it either inserts a new
 * row or updates the existing one; in the cloud it either updates a tone that already has a cloud
 * id or uploads a new one and writes the returned id back. Only the constructor that takes
 * metadata makes shouldForceLoad return true.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.google.inject.Inject;
import com.branera.amplifi.cloud.CloudRoboAsyncTaskLoader;
import com.branera.amplifi.cloud.generics.Result;
import com.branera.amplifi.cloud.sync.SyncOp;
import com.branera.amplifi.cloud.tone.upload.UploadToneData;
import com.branera.amplifi.cloud.tone.upload.UploadToneEvent;
import com.branera.amplifi.cloud.tone.upload.UploadToneFailureEvent;
import com.branera.amplifi.cloud.tone.upload.UploadToneResponse;
import com.branera.amplifi.cloud.tone.upload.UploadToneSuccessEvent;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.data.ToneDB;
import com.branera.amplifi.device.data.TonesContentProvider;
import com.branera.amplifi.device.data.helpers.ProductSpecificToneAddBuilder;
import com.branera.amplifi.device.data.helpers.ProductSpecificToneUpdateBuilder;

public class UploadToneLoader extends CloudRoboAsyncTaskLoader<UploadToneEvent> {

    private final boolean hasWorkToDo;
    private SaveFillMetaData currentSaveFillMetaData;
    /**
     * When true, a new local row is inserted even if the loaded tone already exists and isn't a
     * favourite.
     */
    private boolean forceCreateNewTone;
    
    @Inject private EditorBuffer editorBuffer;

    /**
     * Constructs a loader that saves the current tone locally and uploads it.
     * @param context
     * @param currentSaveFillMetaData
     * @param forceCreteateNewTone
     */
    public UploadToneLoader(Context context, SaveFillMetaData currentSaveFillMetaData, boolean forceCreteateNewTone) {
        super(context);
        this.forceCreateNewTone = forceCreteateNewTone;
        this.currentSaveFillMetaData = currentSaveFillMetaData;
        hasWorkToDo = true;
    }

    /**
     * Constructs a loader that does no work.
     * @param context
     */
    public UploadToneLoader(Context context) {
        // Leaves metadata unset and forceCreateNewTone false; shouldForceLoad returns false for
        // this loader.
        super(context);
        hasWorkToDo = false;
    }

    @Override
    public boolean shouldForceLoad() {
        return hasWorkToDo;
    }

    @Override
    public UploadToneEvent doNetworkAction() {
      
        UploadToneEvent toneEvent;
        // The username is the uid that scopes every database call below, so without it nothing is
        // saved or uploaded.
        if( userData == null || userData.getUsername() == null ) {
            toneEvent = new UploadToneFailureEvent("UserData or username is null!");
            return toneEvent;
        }
        String uid = userData.getUsername();
        // The loaded row is looked up first; a null result is handled below as having no existing
        // tone.
        ToneDB tone = TonesContentProvider.getToneDBByRowId(getContext(), editorBuffer.getLoadedToneRowid(), uid);
        editorBuffer.setMetaAuthor(currentSaveFillMetaData.getCurrentMetaAuthor());
        editorBuffer.setMetaModifieddate(currentSaveFillMetaData.getCurrentMetaModifdate());
        // Serializing after the stamping above means the bytes carry the new author and time.
        byte[] presetBytes = editorBuffer.getCurrentPresetBytes();
        if (presetBytes == null){
          toneEvent = new UploadToneFailureEvent("Tone serialized improperly and thus not saved to database");
          return toneEvent;          
        }
        
        long savedToneRowId;
        
        // A favourite is copied into a new row rather than updated in place. For example, saving
        // edits to a loaded favourite leaves it unchanged and adds a second row.
        if( ( tone == null || tone.isFavourite())  || forceCreateNewTone ){
          ProductSpecificToneAddBuilder addBuilder = new ProductSpecificToneAddBuilder();
          addBuilder.init(
              editorBuffer.getMetaName(),
              editorBuffer.getMetaSong(),
              editorBuffer.getMetaStyle(),
              editorBuffer.getMetaSubstyle(),
              editorBuffer.getMetaComments(),
              editorBuffer.getMetaBand(),
              editorBuffer.getMetaGuitarist(),
              editorBuffer.getMetaAuthor(),
              editorBuffer.getMetaModifieddateMilis(),
              presetBytes);
          savedToneRowId = TonesContentProvider.insertTone(getContext(), addBuilder.build(), uid);
          // -1 from insertTone means failure and stops here before any upload; on success the new
          // row id is recorded in the buffer.
          if(savedToneRowId == -1){
            toneEvent = new UploadToneFailureEvent("Couldn't add tone to database");
            return toneEvent;            
          }else
            editorBuffer.setSavedToneDatabaseLoadedPresetRowId(savedToneRowId);
        } else{
          ProductSpecificToneUpdateBuilder updateBuilder = new ProductSpecificToneUpdateBuilder();
          updateBuilder.updateToneDetailsBlob(presetBytes);
          updateBuilder.updateStatus(SyncOp.UPDATED);
          TonesContentProvider.updateToneByRowId(getContext(), tone.getRowId(), updateBuilder.build(), uid);
          savedToneRowId = tone.getRowId();
        }        

        // Re-reading the row gives both branches the blob and cloud id as they are now stored.
        tone = TonesContentProvider.getToneDBByRowId(getContext(), savedToneRowId, uid);
        
        try {
            UploadToneResponse uploadResult;
            // A nonzero cloud id means the server already has this tone and it is updated; zero
            // means it was never uploaded.
            if(tone.getToneId()!=0){
              uploadResult = cloudApiManager.updateTone(userToken, tone.getToneId() , tone.getPresetBlob());
              if (uploadResult != null && uploadResult.getStatus() == Result.Status.OK) {
                UploadToneData data = uploadResult.getResult().getData();
                ProductSpecificToneUpdateBuilder updateBuilder = new ProductSpecificToneUpdateBuilder();
                updateBuilder.updateToneRevId(data.getRevisionsId());
                TonesContentProvider.updateToneByRowId(getContext(), savedToneRowId, updateBuilder.build(), uid);
                toneEvent = new UploadToneSuccessEvent(data, savedToneRowId);
              } else {
                  // The event starts with an empty message; handleServerError receives it with the
                  // response, which may be null here.
                  toneEvent = new UploadToneFailureEvent("");
                  this.handleServerError(toneEvent, uploadResult);
              }              
              
            } else {
              uploadResult = cloudApiManager.uploadTone(userToken, tone.getPresetBlob());
              if (uploadResult != null && uploadResult.getStatus() == Result.Status.OK) {
                UploadToneData data = uploadResult.getResult().getData();
                byte[] blob = tone.getPresetBlob();
                
                // The server returns the id as a string; a non-numeric value throws here and ends
                // in the catch below.
                long serverMetaId = Long.parseLong(data.getToneId());
                
                // store the server-assigned tone id in the preset blob and editor buffer
                blob = editorBuffer.SetPresetBufferMetaData(blob, "tnid", serverMetaId );
                editorBuffer.setMetaToneId(serverMetaId);

                // The cloud id, the re-stamped blob and the revision are written together in one
                // row update.
                ProductSpecificToneUpdateBuilder updateBuilder = new ProductSpecificToneUpdateBuilder();
                updateBuilder.updateToneMetaId(serverMetaId);
                updateBuilder.updateToneDetailsBlob(blob);
                updateBuilder.updateToneRevId(data.getRevisionsId());
                TonesContentProvider.updateToneByRowId(getContext(), savedToneRowId, updateBuilder.build(), uid);
                toneEvent = new UploadToneSuccessEvent(data, savedToneRowId);
              } else {
                  toneEvent = new UploadToneFailureEvent("");
                  this.handleServerError(toneEvent, uploadResult);
              }              
              
            }
        } catch (Exception ex) {
            // Any exception in the try becomes a failure event; local database writes already made
            // above remain.
            String message = this.getNetworkErrorString(ex);
            toneEvent = new UploadToneFailureEvent(message);
        }
        return toneEvent;
    }
}
