/*
 * Fetches tones that match a song's artist, title and genre from the cloud, using the current
 * user's token and the latest device ID. An OK response becomes a success event with the result
 * data; any other status becomes a failure event with the status description. The event is cached
 * in responseEvent: deliverResult stores it and passes it on only while the loader is started,
 * onStartLoading redelivers it or loads when a song was given, and onReset clears it.
 */
package com.branera.amplifi.loaders;

import android.content.Context;
import android.util.Log;

import com.branera.amplifi.R;
import com.branera.amplifi.cloud.network.CloudApiManager;
import com.branera.amplifi.cloud.tones.TonesResponse;
import com.branera.amplifi.cloud.tones.TonesSearchFailureEvent;
import com.branera.amplifi.cloud.tones.TonesSearchResponseEvent;
import com.branera.amplifi.cloud.tones.TonesSearchSuccessEvent;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.ui.music.models.Song;

import retrofit.RetrofitError;

import roboguice.content.RoboAsyncTaskLoader;

public class MatchingTonesLoader extends RoboAsyncTaskLoader<TonesSearchResponseEvent> {

	private static final String TAG = MatchingTonesLoader.class.getSimpleName();

	public static int ID = 7;
	Context context;
	CloudApiManager cloudApiManager;
	String userToken;
	Song song;
	TonesSearchResponseEvent responseEvent;

	/**
	 * Runs from both constructors; without stored user data the token stays null and is still sent
	 * with the request.
	 */
	private void init() {
		cloudApiManager = new CloudApiManager(context);
		UserData ud = AccountManager.getUserData(context);

		if (ud != null) {
			userToken = ud.getToken();
		}

	}

	public MatchingTonesLoader(Context context) {
		super(context);
		this.context = context;
		song = null;
		init();
	}

	public MatchingTonesLoader(Context context, Song song) {
		super(context);
		this.context = context;
		this.song = song;
		init();

	}

	@Override
	public TonesSearchResponseEvent loadInBackground() {
		TonesResponse response = null;

		try {
			// Reads the song's fields, so the song must be set when a load runs.
			response = cloudApiManager.getTonesForSong(userToken, this.song.getArtist(), this.song.getTitle(), this.song.getGenre(),
					String.valueOf(AccountManager.getLatestDeviceId(context)));
		} catch (RetrofitError e) {
			if (e.getKind() == RetrofitError.Kind.NETWORK) {
				Log.e(TAG, context.getString(R.string.network_error_problem));
			} else {
				Log.e(TAG, context.getString(R.string.line6_server_error));
			}
			return null;
		}

		TonesSearchResponseEvent event;

		// The response is used without a null check.
		if (response.getStatus() == com.branera.amplifi.cloud.generics.Result.Status.OK) {
			event = new TonesSearchSuccessEvent(response.getResult().getData());
		} else {
			event = new TonesSearchFailureEvent(response.getStatusDescription());
		}

		return event;
	}

	@Override
	public void deliverResult(TonesSearchResponseEvent data) {
		// The event is stored even while stopped, so a later onStartLoading can deliver it.
		responseEvent = data;

		if (isStarted()) {
			super.deliverResult(responseEvent);
		}

	}

	@Override
	protected void onStartLoading() {
		if (responseEvent != null) {
			deliverResult(responseEvent);
		}

		// Loads only when a song was supplied and nothing is cached, so a loader built without a
		// song stays idle.
		if (song != null && responseEvent == null) {
			forceLoad();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		// Clearing the cached event makes the next start fetch again.
		responseEvent = null;
	}
}
