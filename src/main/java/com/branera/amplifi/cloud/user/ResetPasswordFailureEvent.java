/*
 * Signals a failed password reset and passes the error description up to the base event.
 */
package com.branera.amplifi.cloud.user;

public class ResetPasswordFailureEvent extends ResetPasswordResponseEvent {
    public ResetPasswordFailureEvent(String errorDescription) {
        super(errorDescription);
    }
}
