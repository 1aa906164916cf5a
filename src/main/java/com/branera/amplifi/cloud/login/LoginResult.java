package com.branera.amplifi.cloud.login;

import com.branera.amplifi.cloud.generics.Result;

/**
 * A login request response object to parse status and data fields from the server response.
 */
public class LoginResult extends Result<LoginData> {

}
