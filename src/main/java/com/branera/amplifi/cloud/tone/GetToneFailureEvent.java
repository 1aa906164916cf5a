package com.branera.amplifi.cloud.tone;

/**
 * Fired when getting a tone from the cloud failed.
 */
public class GetToneFailureEvent extends GetToneResponseEvent {

	/**
	 * Only carries the error text; no tone id or data is kept.
	 */
	public GetToneFailureEvent(String error_description) {
		super(error_description);
	}
}
