package com.branera.amplifi.cloud.tone.rate;

/**
 * Mapped from the JSON response by Gson.
 * Field names should be the same as in the JSON response.
 */

public class ToneRateData {

	private String status;
	/**
	 * Rating arrives as a string; null if the key is absent.
	 */
	private String rating;

	public String getStatus() {
		return status;
	}

	public String getRating() {
		return rating;
	}
}
