package com.branera.amplifi.cloud.login;

/**
 * A POJO class representing the data field of {@link LoginResponse}, with a single string value - user token.
 */
public class LoginData {
	/**
	 * Has no setter, so it stays null unless filled from outside this class.
	 */
	private String token;

	public String getToken() {
		return token;
	}

}
