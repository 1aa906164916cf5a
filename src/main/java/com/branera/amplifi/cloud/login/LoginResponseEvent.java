package com.branera.amplifi.cloud.login;

import com.branera.amplifi.cloud.generics.GeneralResponseEvent;

/**
 * Base class for all cloud events regarding login to cloud API.
 */
public abstract class LoginResponseEvent extends GeneralResponseEvent {
	/**
	 * Leaves the error description null, so events built this way report isError() as false.
	 */
	public LoginResponseEvent() { }

    protected LoginResponseEvent(String errorDescription) {
        super(errorDescription);
    }
}
