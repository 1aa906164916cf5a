/*
 * Signals a successful password reset; it adds no fields of its own.
 */
package com.branera.amplifi.cloud.user;

public class ResetPasswordSuccessEvent extends ResetPasswordResponseEvent {
}
