package com.branera.amplifi.cloud.tone.favorite;

/**
 * Mapped from the JSON response by Gson.
 * Field names should be the same as in the JSON response.
 */

public class FavouriteToneData {

	/**
	 * Set by Gson; null when the response lacks a status key.
	 */
	private String status;

	public String getStatus() {
		return status;
	}
}
