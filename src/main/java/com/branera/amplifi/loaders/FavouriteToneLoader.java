/*
 * Marks or unmarks a tone as a favourite on the server. On success it requests a sync of the
 * user's favourite tones and returns a success event with the tone id and the new favourite state.
 * It runs through the base loader's network hook and turns failures into failure events.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.branera.amplifi.cloud.CloudRoboAsyncTaskLoader;
import com.branera.amplifi.cloud.generics.Result;
import com.branera.amplifi.cloud.sync.SyncAdapter;
import com.branera.amplifi.cloud.tone.favorite.FavoriteFailureToneEvent;
import com.branera.amplifi.cloud.tone.favorite.FavoriteToneEvent;
import com.branera.amplifi.cloud.tone.favorite.FavoriteToneSuccessEvent;
import com.branera.amplifi.cloud.tone.favorite.FavouriteToneResponse;

/**
 * Sends request for marking or unmarking a tone as favourite to the server and syncs favourite tones
 */
public class FavouriteToneLoader extends CloudRoboAsyncTaskLoader<FavoriteToneEvent> {
    long toneId;
    String songId;
    boolean favourite;

    public FavouriteToneLoader(Context context) {
        super(context);
        // -1 and null are the markers shouldForceLoad checks, so a loader made this way never
        // sends a request.
        this.toneId = -1;
        this.songId = null;
    }

    public FavouriteToneLoader(Context context, long toneId, String songId, boolean favourite) {
        super(context);
        this.toneId = toneId;
        this.songId = songId;
        this.favourite = favourite;
    }

    @Override
    public boolean shouldForceLoad() {
        // Both a tone id and a song id are required; favourite is a primitive and defaults to
        // false, meaning unfavourite.
        return toneId != -1 && songId != null;
    }

    public FavoriteToneEvent doNetworkAction() {
        FavoriteToneEvent responseEvent;
        try {
            FavouriteToneResponse data;
            // The flag chooses between two separate server calls; both return the same response
            // type.
            if(favourite) {
                data = cloudApiManager.favouriteTone(userToken, toneId, songId);
            } else {
                data = cloudApiManager.unfavouriteTone(userToken, toneId, songId);
            }
            // A null response counts as failure, like a non-OK status.
            if (data != null && data.getStatus() == Result.Status.OK) {
                // The favourites sync is requested only after the server has confirmed the change,
                // so the local list is refreshed from the new state.
                SyncAdapter.requestSyncFavoriteTones(getContext(), true, userData.getUsername());
                responseEvent = new FavoriteToneSuccessEvent(toneId, favourite);
            } else {
                // Failure events carry the tone id and the requested state, so a receiver can undo
                // whatever it shows for that tone.
                responseEvent = new FavoriteFailureToneEvent(toneId, favourite, "");
                handleServerError(responseEvent, data);
            }
        } catch (Exception exception) {
            String errorDescription = getNetworkErrorString(exception);
            responseEvent = new FavoriteFailureToneEvent(toneId, favourite, errorDescription);
        }
        return responseEvent;
    }
}
