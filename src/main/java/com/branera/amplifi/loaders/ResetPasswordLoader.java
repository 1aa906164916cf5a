/*
 * Asks the cloud to reset the password for a username and email, and turns the reply into a
 * success or failure event. Success needs both an OK status and a reset flag of 1 in the result
 * data. shouldForceLoad needs both fields set, and with no connection the failure carries the
 * no-network string.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.branera.amplifi.R;
import com.branera.amplifi.cloud.CloudRoboAsyncTaskLoader;
import com.branera.amplifi.cloud.user.ResetPasswordFailureEvent;
import com.branera.amplifi.cloud.user.ResetPasswordResponse;
import com.branera.amplifi.cloud.user.ResetPasswordResponseEvent;
import com.branera.amplifi.cloud.user.ResetPasswordSuccessEvent;

public class ResetPasswordLoader extends CloudRoboAsyncTaskLoader<ResetPasswordResponseEvent> {

	String username;
	String email;

	public ResetPasswordLoader(Context context) {
		super(context);
	}

	public ResetPasswordLoader(Context context, String username, String email) {
		super(context);
		this.username = username;
		this.email = email;
	}

	@Override
	public boolean shouldForceLoad() {
		return username != null && email != null;
	}

	@Override
	public ResetPasswordResponseEvent doNetworkAction() {
		ResetPasswordResponseEvent resetPasswordEvent = null;
		try {
			ResetPasswordResponse resetPasswordResponse = cloudApiManager.resetPassword(username, email);
			// For example, an OK reply with reset 0 still gives a failure. A null result or data
			// throws inside the try and ends as a network-error failure.
			resetPasswordEvent = (resetPasswordResponse != null
					&& resetPasswordResponse.getStatus() == com.branera.amplifi.cloud.generics.Result.Status.OK && resetPasswordResponse
					.getResult().getData().getReset() == 1) ? new ResetPasswordSuccessEvent() : new ResetPasswordFailureEvent("");
			// Only failures go to handleServerError, together with the response, which may be
			// null.
			if (!(resetPasswordEvent instanceof ResetPasswordSuccessEvent)) {
				handleServerError(resetPasswordEvent, resetPasswordResponse);
			}
		} catch (Exception exception) {
			String networkError = getNetworkErrorString(exception);
			// Any exception, including one from reading the result data, gives a failure with the
			// network error text.
			resetPasswordEvent = new ResetPasswordFailureEvent(networkError);
		}

		return resetPasswordEvent;
	}

	@Override
	protected ResetPasswordResponseEvent noNetworkConnectionAction() {
		return new ResetPasswordFailureEvent(getContext().getResources().getString(R.string.no_network_connection));
	}
}
