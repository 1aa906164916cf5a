package com.branera.amplifi.cloud.user;

import com.branera.amplifi.cloud.generics.GeneralResponseEvent;

/**
 * Basic class for events of create user.
 *
 */
public class CreateUserResponseEvent extends GeneralResponseEvent {

    /**
     * CreateUserSuccessEvent uses this implicitly, since it declares no constructor.
     */
    public CreateUserResponseEvent() {
    }

    public CreateUserResponseEvent(String errorDescription) {
        super(errorDescription);
    }

}
