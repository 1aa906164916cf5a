package com.branera.amplifi.cloud.login;

/**
 * Event raised if login to cloud server fails.
 */
public class LoginFailureEvent extends LoginResponseEvent {

    public LoginFailureEvent(String errorDescription) {
        // The description must be non-null, or isError() reports this failure as a success.
        super(errorDescription);
    }
}
