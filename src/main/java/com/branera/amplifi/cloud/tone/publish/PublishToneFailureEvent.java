/*
 * Publish-tone result carrying an error description handed to the base event.
 */
package com.branera.amplifi.cloud.tone.publish;

public class PublishToneFailureEvent extends PublishToneEvent {
	public PublishToneFailureEvent(String error_description) {
		super(error_description);
	}
}
