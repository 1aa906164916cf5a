/*
 * Rating failure result keeping the error text and the given cleared flag.
 */
package com.branera.amplifi.cloud.tone.rate;

public class RateToneFailureEvent extends RateToneResponseEvent {
	public RateToneFailureEvent(String error_description, boolean wasClear) {
		super(error_description);
		this.wasCleared = wasClear;
	}
}
