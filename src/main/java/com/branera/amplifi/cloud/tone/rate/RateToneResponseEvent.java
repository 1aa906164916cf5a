/*
 * Base for rating results; subclasses set the protected cleared flag, read back through wasClear,
 * which stays false otherwise.
 */
package com.branera.amplifi.cloud.tone.rate;

import com.branera.amplifi.cloud.generics.GeneralResponseEvent;

public abstract class RateToneResponseEvent extends GeneralResponseEvent {

    protected boolean wasCleared;

    public RateToneResponseEvent() {}

    public RateToneResponseEvent(String error_description) {
        super(error_description);
    }

    public boolean wasClear() {
        return wasCleared;
    }
}
