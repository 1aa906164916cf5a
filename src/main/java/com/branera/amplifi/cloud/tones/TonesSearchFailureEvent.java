/*
 * Signals a failed tone search and passes the error description up to the base event.
 */
package com.branera.amplifi.cloud.tones;

public class TonesSearchFailureEvent extends TonesSearchResponseEvent {
    public TonesSearchFailureEvent(String errorDescription) {
        super(errorDescription);
    }
}
