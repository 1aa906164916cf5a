package com.branera.amplifi.cloud;

/**
 * Event for triggering invalid token error from the Line6 server.
 */
public class InvalidTokenEvent {
    /**
     * Carries no data; posted after stored user data has been cleared.
     */
    public InvalidTokenEvent() {
    }
}
