/*
 * Sends a rating for a remote tone, or clears it, and mirrors the value into the editor buffer's
 * rating metadata. After an OK response it also rewrites the rating inside the locally stored
 * preset blob for that remote ID and user. Every outcome is returned as a success or failure event
 * that records whether the rating was cleared. shouldForceLoad needs both the tone ID and the
 * rating to differ from -1.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.google.inject.Inject;
import com.branera.amplifi.cloud.CloudRoboAsyncTaskLoader;
import com.branera.amplifi.cloud.tone.rate.RateToneFailureEvent;
import com.branera.amplifi.cloud.tone.rate.RateToneResponseEvent;
import com.branera.amplifi.cloud.tone.rate.RateToneSuccessEvent;
import com.branera.amplifi.cloud.tone.rate.ToneRatingResponse;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.data.ToneDB;
import com.branera.amplifi.device.data.TonesContentProvider;
import com.branera.amplifi.device.data.helpers.ProductSpecificToneUpdateBuilder;

public class RateToneLoader extends CloudRoboAsyncTaskLoader<RateToneResponseEvent> {

	public static final int ID = 17;
	@Inject
	private EditorBuffer editorBuffer;

	/**
	 * -1 marks an ID or rating that was not supplied, as for the context-only constructor.
	 */
	long toneId = -1;
	int rating = -1;

	public RateToneLoader(Context context) {
		super(context);
	}

	public RateToneLoader(Context context, long toneId, int rating) {
		super(context);
		this.toneId = toneId;
		this.rating = rating;
	}

	@Override
	public boolean shouldForceLoad() {
		return toneId != -1 && rating != -1;
	}

	@Override
	public RateToneResponseEvent doNetworkAction() {
		RateToneResponseEvent rateEvent = null;
		ToneRatingResponse toneRatingResponse;

		// Declared before the try so a failure from the catch block can still report whether a
		// clear was attempted.
		boolean isRatingClear = false;

		try {

			// ratings outside 1..5 clear the rating
			if (rating >= 1 && rating <= 5) {
				isRatingClear = false;
				// The buffer is updated before the network call and stays changed if the call
				// fails.
				editorBuffer.setMetaRating(rating);
				toneRatingResponse = cloudApiManager.rateTone(userToken, toneId, rating);
			} else {
				editorBuffer.setMetaRating(0L);
				isRatingClear = true;
				toneRatingResponse = cloudApiManager.clearRateTone(userToken, toneId);
			}

			if (toneRatingResponse != null && toneRatingResponse.getStatus() == com.branera.amplifi.cloud.generics.Result.Status.OK) {

				// The local tone is found by remote ID and the base class's current username; with
				// no local copy, only the server and the buffer change.
				ToneDB updateToneDB = TonesContentProvider.getToneDBByRemoteId(getContext(), toneId, userData.getUsername());
				if (updateToneDB != null) {
					byte[] updatedTone = updateToneDB.getPresetBlob();
					// The blob receives the same rating as the buffer, 0 when the rating was cleared.
					updatedTone = editorBuffer.SetPresetBufferMetaData(updatedTone, "rating", isRatingClear ? 0 : rating);
					ProductSpecificToneUpdateBuilder builder = new ProductSpecificToneUpdateBuilder();
					builder.updateToneDetailsBlob(updatedTone);
					// The new blob is written back under the tone's row ID for the same user.
					TonesContentProvider.updateToneByRowId(getContext(), updateToneDB.getRowId(), builder.build(), userData.getUsername());
				}

				rateEvent = new RateToneSuccessEvent(toneRatingResponse, isRatingClear);
			} else {
				// A non-OK or null response gives a failure event with an empty description,
				// passed to handleServerError.
				rateEvent = new RateToneFailureEvent("", isRatingClear);
				handleServerError(rateEvent, toneRatingResponse);
			}
		} catch (Exception exception) {
			String errorDescription = getNetworkErrorString(exception);
			rateEvent = new RateToneFailureEvent(errorDescription, isRatingClear);
		}

		return rateEvent;
	}
}
