package com.branera.amplifi.cloud.tone.delete;

import com.branera.amplifi.cloud.generics.GeneralResponseEvent;

/**
 * Base class of the delete tone response events.
 */
public abstract class DeleteToneEvent extends GeneralResponseEvent {
	/**
	 * Success uses this constructor; failure passes its error text instead.
	 */
	public DeleteToneEvent() {
	}

	public DeleteToneEvent(String error_description) {
		super(error_description);
	}
}
