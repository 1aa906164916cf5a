package com.branera.amplifi.cloud.tone.share;

/**
 * Mapped from the JSON response by Gson.
 * Field names should be the same as in the JSON response.
 */

public class ShareToneData {

	private String status;
	/**
	 * Set by Gson from the url key; null when absent.
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	public String getStatus() {
		return status;
	}
}
