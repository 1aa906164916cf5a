package com.branera.amplifi.cloud.tone.delete;

/**
 * Mapped from the JSON response by Gson.
 * Field names should be the same as in the JSON response.
 */

public class DeleteToneData {

	/**
	 * Set by Gson; null when the response lacks a status key.
	 */
	private String status;

	public String getStatus() {
		return status;
	}
}
