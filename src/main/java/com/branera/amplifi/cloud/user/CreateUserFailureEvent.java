/*
 * Signals a failed user creation and passes the error description to the base event.
 */
package com.branera.amplifi.cloud.user;

public class CreateUserFailureEvent extends CreateUserResponseEvent {
    public CreateUserFailureEvent(String errorDescription) {
        super(errorDescription);
    }
}
