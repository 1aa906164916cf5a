package com.branera.amplifi.cloud.login;

import com.branera.amplifi.cloud.generics.CloudResponse;

/**
 * A login cloud data type with static extension to avoid having to cast object to get the data {@link #getToken()}
 * @see LoginResult
 */
public class LoginResponse extends CloudResponse<LoginResult> {
    /**
     * Utility method to quickly get the user token returned by server.
     * @return user token string
     */
    public String getToken() {
        // Throws if result or its data is missing. Check the status first.
        return result.getData().getToken();
    }
}
