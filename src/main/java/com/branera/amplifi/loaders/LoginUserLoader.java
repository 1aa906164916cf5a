/*
 * Logs a user in through the cloud API on a background thread and turns the outcome into a success
 * or failure event. On an OK response the username, password and received token are saved to the
 * sync account and the account manager, a new database is created for that user, and a success
 * event is returned. Any other response, or any exception, yields a failure event instead.
 * shouldForceLoad reports a forced load only when both credentials were supplied.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.branera.amplifi.R;
import com.branera.amplifi.cloud.CloudRoboAsyncTaskLoader;
import com.branera.amplifi.cloud.login.LoginFailureEvent;
import com.branera.amplifi.cloud.login.LoginResponse;
import com.branera.amplifi.cloud.login.LoginResponseEvent;
import com.branera.amplifi.cloud.login.LoginSuccessEvent;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.Line6Authenticator;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.device.data.Database;

public class LoginUserLoader extends CloudRoboAsyncTaskLoader<LoginResponseEvent> {

	private String username;
	private String password;

	public LoginUserLoader(Context context) {
		super(context);
	}

	public LoginUserLoader(Context context, String username, String password) {
		super(context);

		this.username = username;
		this.password = password;
	}

	@Override
	public LoginResponseEvent doNetworkAction() {
		LoginResponseEvent loginEvent = null;
		try {
			// A null response is treated like a non-OK status and goes to the failure branch.
			LoginResponse loginResponse = cloudApiManager.login(username, password);
			if (loginResponse != null && loginResponse.getStatus() == com.branera.amplifi.cloud.generics.Result.Status.OK) {
				String userReceivedToken = loginResponse.getToken();
				UserData userData = new UserData(username, password, userReceivedToken);
				// The account and user data are stored before the database is created, and that
				// database is built from the same UserData.
				Line6Authenticator.CreateOrUpdateSyncAccount(getContext(), userData);
				AccountManager.setUserData(getContext(), userData);

				// create database for new user
				Database.createNew(userData, getContext());
				loginEvent = new LoginSuccessEvent();
			} else {
				// The failure starts with an empty description and is passed, with the response,
				// to handleServerError.
				loginEvent = new LoginFailureEvent("");
				handleServerError(loginEvent, loginResponse);
			}
		} catch (Exception exception) {
			String errorDescription = getNetworkErrorString(exception);
			loginEvent = new LoginFailureEvent(errorDescription);
		}

		return loginEvent;
	}

	@Override
	protected LoginResponseEvent noNetworkConnectionAction() {
		// Without a connection the failure carries the no-network string from the app resources.
		return new LoginFailureEvent(getContext().getResources().getString(R.string.no_network_connection));
	}

	@Override
	public boolean shouldForceLoad() {
		return username != null && password != null;
	}
}
