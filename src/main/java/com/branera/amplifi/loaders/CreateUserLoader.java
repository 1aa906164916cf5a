/*
 * Creates a new cloud account and, only when the server answers OK, sets up the local session from
 * the returned token. The work happens off the main thread through the base loader's network hook.
 * On success it registers the sync account, stores the credentials and creates the user's
 * database, in that order. Every outcome is returned as a response event, never thrown.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.branera.amplifi.R;
import com.branera.amplifi.cloud.CloudRoboAsyncTaskLoader;
import com.branera.amplifi.cloud.generics.Result;
import com.branera.amplifi.cloud.login.LoginResponse;
import com.branera.amplifi.cloud.user.CreateUserFailureEvent;
import com.branera.amplifi.cloud.user.CreateUserResponseEvent;
import com.branera.amplifi.cloud.user.CreateUserSuccessEvent;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.Line6Authenticator;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.device.data.Database;

public class CreateUserLoader extends CloudRoboAsyncTaskLoader<CreateUserResponseEvent> {
    /**
     * These stay null/false unless the five-argument constructor is used, which is what keeps
     * shouldForceLoad false for a bare loader.
     */
    String username;
    String password;
    String email;
    boolean optInfo;

    /**
     * Standard constructor.
     *
     * @param context     The current context
     */
    public CreateUserLoader(Context context) {
        // Leaves every field null, so this loader never starts a request on its own.
        super(context);
    }

    /**
     * Constructor taking in username, password and email address
     *
     * @param context     The current context
     * @param username    Username for the new user to create
     * @param password    Users password
     * @param email       Users email address
     * @param optInfo     User opted to receive information from amplifi
     */
    public CreateUserLoader(Context context, String username, String password, String email, boolean optInfo) {
        super(context);
        this.username = username;
        this.password = password;
        this.email = email;
        this.optInfo = optInfo;
    }

    @Override
    public boolean shouldForceLoad() {
        // All three strings must be present before a request is sent; optInfo is a primitive and
        // defaults to false.
        return username != null && password != null && email != null;
    }

    public CreateUserResponseEvent doNetworkAction() {
        CreateUserResponseEvent responseEvent;
        try {
            LoginResponse loginResponse = cloudApiManager.createUser(username, password, email, optInfo);
            // A null response is handled like a non-OK status and goes to the failure branch.
            if (loginResponse != null && loginResponse.getStatus() == Result.Status.OK) {
                String userReceivedToken = loginResponse.getToken();
                // The plain password is kept together with the server token in the UserData passed
                // to each setup step below.
                UserData userData = new UserData(username, password, userReceivedToken);
                Line6Authenticator.CreateOrUpdateSyncAccount(getContext(), userData);
                AccountManager.setUserData(getContext(), userData);
                // The database is created last. If it throws, the earlier account and user-data
                // steps have already run, yet the catch below still returns a failure event.
                Database.createNew(userData, getContext());
                responseEvent = new CreateUserSuccessEvent();
            } else {
                // Starts with an empty description; handleServerError is then given the event and
                // the possibly null response.
                responseEvent = new CreateUserFailureEvent("");
                handleServerError(responseEvent, loginResponse);
            }
        } catch (Exception exception) {
            String errorDescription = getNetworkErrorString(exception);
            responseEvent = new CreateUserFailureEvent(errorDescription);
        }
        return responseEvent;
    }

    @Override
    protected CreateUserResponseEvent noNetworkConnectionAction() {
        // Used instead of doNetworkAction when there is no connection; the message comes from app
        // resources, so it is localized.
        return new CreateUserFailureEvent(getContext().getResources().getString(R.string.no_network_connection));
    }
}
