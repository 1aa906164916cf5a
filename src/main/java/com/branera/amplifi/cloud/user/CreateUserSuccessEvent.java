package com.branera.amplifi.cloud.user;

/**
 * Event for successful creation of user in a cloud. Carries no data.
 *
 */
public class CreateUserSuccessEvent extends CreateUserResponseEvent {
}
