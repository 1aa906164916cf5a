/*
 * Abstract base for password reset outcomes. Its protected constructors limit creation to
 * subclasses and this package: the no-argument one serves success and the error-description one
 * serves failure.
 */
package com.branera.amplifi.cloud.user;

import com.branera.amplifi.cloud.generics.GeneralResponseEvent;

public abstract class ResetPasswordResponseEvent extends GeneralResponseEvent {
    protected ResetPasswordResponseEvent() {
    }

    protected ResetPasswordResponseEvent(String errorDescription) {
        super(errorDescription);
    }
}
