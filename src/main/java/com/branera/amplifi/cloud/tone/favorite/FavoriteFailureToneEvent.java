/*
 * Favorite failure result storing error text, tone id and action flag in base fields.
 */
package com.branera.amplifi.cloud.tone.favorite;

public class FavoriteFailureToneEvent extends FavoriteToneEvent {

	public FavoriteFailureToneEvent(long toneId, boolean wasFavoriteAction, String error_description) {
		super(error_description);
		this.wasFavoriteAction = wasFavoriteAction;
		this.toneId = toneId;
	}
}
