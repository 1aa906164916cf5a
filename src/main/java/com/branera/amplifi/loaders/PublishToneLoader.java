/*
 * Publishes the current preset from the editor buffer to the cloud, after writing the author and
 * modified date from the supplied metadata into the buffer. An OK response gives a success event;
 * a null or non-OK response gives a failure event passed to handleServerError, and an exception
 * gives one with the network error text. shouldForceLoad returns the publishTone flag; the
 * context-only constructor sets it false and leaves the metadata null.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.google.inject.Inject;
import com.branera.amplifi.cloud.CloudRoboAsyncTaskLoader;
import com.branera.amplifi.cloud.tone.publish.PublishToneEvent;
import com.branera.amplifi.cloud.tone.publish.PublishToneFailureEvent;
import com.branera.amplifi.cloud.tone.publish.PublishToneSuccessEvent;
import com.branera.amplifi.cloud.tone.upload.UploadToneResponse;
import com.branera.amplifi.device.EditorBuffer;

public class PublishToneLoader extends CloudRoboAsyncTaskLoader<PublishToneEvent> {

	@Inject
	private EditorBuffer editorBuffer;

	/**
	 * Fixed at construction; a loader built with publishTone false reports no forced load.
	 */
	private final boolean hasWorkToDo;
	private SaveFillMetaData currentSaveFillMetaData;

	public PublishToneLoader(Context context) {
		super(context);
		hasWorkToDo = false;
	}

	public PublishToneLoader(Context context, SaveFillMetaData saveFillMetaData, boolean publishTone) {
		super(context);
		hasWorkToDo = publishTone;
		currentSaveFillMetaData = saveFillMetaData;
	}

	@Override
	public boolean shouldForceLoad() {
		return hasWorkToDo;
	}

	@Override
	public PublishToneEvent doNetworkAction() {
		PublishToneEvent publishToneEvent = null;

		// These calls run outside the try, so the metadata must be non-null, and an error here is
		// not turned into a failure event.
		editorBuffer.setMetaAuthor(currentSaveFillMetaData.getCurrentMetaAuthor());
		editorBuffer.setMetaModifieddate(currentSaveFillMetaData.getCurrentMetaModifdate());
		try {
			// The preset bytes are read after the metadata update above, and the buffer keeps that
			// metadata whether or not publishing succeeds.
			UploadToneResponse uploadToneResponse = cloudApiManager.publishTone(userToken, editorBuffer.getCurrentPresetBytes());
			if (uploadToneResponse != null && uploadToneResponse.getStatus() == com.branera.amplifi.cloud.generics.Result.Status.OK) {
				publishToneEvent = new PublishToneSuccessEvent();
			} else {
				publishToneEvent = new PublishToneFailureEvent("");
				handleServerError(publishToneEvent, uploadToneResponse);
			}
		} catch (Exception exception) {
			// Any exception during the upload is turned into a failure event carrying the network
			// error text.
			String errorDescription = getNetworkErrorString(exception);
			publishToneEvent = new PublishToneFailureEvent(errorDescription);
		}

		return publishToneEvent;
	}
}
