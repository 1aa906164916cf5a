package com.branera.amplifi.credentials;

/**
 * Credentials of an authenticated Line 6 account.
 */
public class UserData {

    private String username;
    private String password;
    private String token;
    /**
     * AccountManager stores this object as Gson JSON keyed by field name, so renaming a field
     * stops stored data from being read into it.
     */
    private boolean isAnonymous;

    public static UserData createAnonymousUserData() {
        // An anonymous user has no username, password or token. The per-user preference methods in
        // AccountManager skip it.
        UserData userData = new UserData(null, null, null);
        userData.setAnonymous(true);
        return userData;
    }

    public UserData(String username, String password, String token) {
        this.username = username;
        this.password = password;
        this.token = token;
        this.isAnonymous = false;
    }

    /**
     * @return the user name
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return the token provided by the Line 6 server when authenticated, or
     *         null if it has not been set.
     */
    public String getToken() {
        return token;
    }

    /**
     * Sets the account token which is received from server on authentication.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return true if user supposedly logged in, false otherwise
     */
    public boolean hasUserToken() {
        // This only checks that a token is set, not that the server still accepts it.
        return token  != null;
    }

    public boolean isAnonymous() { return isAnonymous; }

    public void setAnonymous(boolean anonymous) {
        isAnonymous = anonymous;
    }
}
