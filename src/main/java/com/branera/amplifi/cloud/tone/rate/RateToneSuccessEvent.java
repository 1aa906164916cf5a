/*
 * Rating success result holding the rating response and the cleared flag, both set only through
 * the constructor.
 */
package com.branera.amplifi.cloud.tone.rate;

public class RateToneSuccessEvent extends RateToneResponseEvent {

	private ToneRatingResponse toneRatingResponse;

	public RateToneSuccessEvent(ToneRatingResponse data, boolean wasCleared) {
		this.toneRatingResponse = data;
		this.wasCleared = wasCleared;
	}

	public ToneRatingResponse getToneRatingResponse() {
		return toneRatingResponse;
	}

}
