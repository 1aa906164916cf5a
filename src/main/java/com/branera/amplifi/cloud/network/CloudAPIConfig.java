package com.branera.amplifi.cloud.network;

/**
 * Contains data required to make basic requests to the cloud API.
 * Hardcoded data lives here.
 */
public class CloudAPIConfig {
	/**
	 * These are compile-time constants, so classes that use them copy the values and must be
	 * recompiled after any change.
	 */
	public static final String API_KEY = "YOUR_API_KEY";
	public static final String APP_NAME = "AMPLIFi Remote";
}
