package com.branera.amplifi.cloud.login;

/**
 * Event raised if login to cloud server succeeds.
 */
public class LoginSuccessEvent extends LoginResponseEvent {

	public LoginSuccessEvent() {
		// The description stays null, so isError() returns false.
		super();
	}
}
