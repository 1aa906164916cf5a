package com.branera.amplifi.cloud.tone.publish;

import com.branera.amplifi.cloud.generics.GeneralResponseEvent;

/**
 * Base class of the publish tone response events.
 */
public class PublishToneEvent extends GeneralResponseEvent {
	/**
	 * Used by success; failure goes through the error-text constructor.
	 */
	public PublishToneEvent() {
	}

	public PublishToneEvent(String error_description) {
		super(error_description);
	}
}
