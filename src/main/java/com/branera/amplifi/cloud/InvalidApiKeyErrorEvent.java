package com.branera.amplifi.cloud;

/**
 * Event for triggering invalid API key error from the Line6 server.
 */
public class InvalidApiKeyErrorEvent {
    /**
     * Carries no data; posted when the server returns INVALID_API_KEY_ERROR.
     */
    public InvalidApiKeyErrorEvent() {
    }
}
