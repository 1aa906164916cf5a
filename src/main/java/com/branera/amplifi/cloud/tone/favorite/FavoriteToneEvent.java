/*
 * Base for favorite-action results; subclass constructors assign the protected tone id and action
 * flag directly, as base constructors leave them false and 0.
 */
package com.branera.amplifi.cloud.tone.favorite;

import com.branera.amplifi.cloud.generics.GeneralResponseEvent;

/**
 * Base class of the favorite tone response events.
 */
public abstract class FavoriteToneEvent extends GeneralResponseEvent {

	protected FavoriteToneEvent() {
	}

	protected FavoriteToneEvent(String error_description) {
		super(error_description);
	}

	protected boolean wasFavoriteAction;
	protected long toneId;

	public boolean isWasFavoriteAction() {
		return wasFavoriteAction;
	}

	public long getToneId() {
		return toneId;
	}
}
