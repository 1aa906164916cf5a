/*
 * Favorite success result that only records the tone id and action flag.
 */
package com.branera.amplifi.cloud.tone.favorite;

public class FavoriteToneSuccessEvent extends FavoriteToneEvent {

	public FavoriteToneSuccessEvent(long toneId, boolean wasFavoriteAction) {
		this.wasFavoriteAction = wasFavoriteAction;
		this.toneId = toneId;
	}
}
