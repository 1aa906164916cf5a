package com.branera.amplifi.cloud.login;

/**
 * Represents a login request POJO
 */
public class LoginRequest {

	static String endpoint = "login";
	
	/**
	 * Fields are package-private with no setters, so only classes in this package fill them.
	 */
	String apikey;
	// from UI fields
	String user;
	String pass;
	
	
	@Override
	public String toString() {
		return "apikey=" + apikey + "&user=" + user + "&pass=" + pass;
	}

}
