package com.branera.amplifi.cloud.tone.share;

import com.branera.amplifi.cloud.generics.GeneralResponseEvent;

/**
 * Base class of the share tone response events.
 */
public class ShareToneEvent extends GeneralResponseEvent {
	/**
	 * Used by success; failure goes through the error-text constructor.
	 */
	public ShareToneEvent() {
	}

	public ShareToneEvent(String error_description) {
		super(error_description);
	}
}
