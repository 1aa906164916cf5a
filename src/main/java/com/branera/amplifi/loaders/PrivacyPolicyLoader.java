/*
 * Downloads the privacy policy text from the cloud and wraps it in a success or failure event.
 * Content from an OK response is kept in a field, and shouldForceLoad returns false from then on.
 * A non-OK or null response leaves the field null and goes to handleServerError, and any exception
 * becomes a failure event with the network error text.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.branera.amplifi.cloud.CloudRoboAsyncTaskLoader;
import com.branera.amplifi.cloud.privacypolicy.PrivacyPolicyResponse;
import com.branera.amplifi.cloud.privacypolicy.events.PrivacyPolicyFailureEvent;
import com.branera.amplifi.cloud.privacypolicy.events.PrivacyPolicyResponseEvent;
import com.branera.amplifi.cloud.privacypolicy.events.PrivacyPolicySuccessEvent;

public class PrivacyPolicyLoader extends CloudRoboAsyncTaskLoader<PrivacyPolicyResponseEvent> {

	public static final int PP_LOADER_ID = 909044;
	private String privacyPolicyContent = null;

	public PrivacyPolicyLoader(Context context) {
		super(context);
	}

	@Override
	public boolean shouldForceLoad() {
		return privacyPolicyContent == null;
	}

	@Override
	protected PrivacyPolicyResponseEvent doNetworkAction() {

		PrivacyPolicyResponseEvent privacyPolicyEvent = null;
		try {

			PrivacyPolicyResponse privacyPolicyResponse = cloudApiManager.getPrivacyPolicy();
			if (privacyPolicyResponse != null
					&& privacyPolicyResponse.getStatus() == com.branera.amplifi.cloud.generics.Result.Status.OK) {
				// The content is stored before the event is built; the non-OK and exception paths
				// leave it null, so shouldForceLoad stays true.
				privacyPolicyContent = privacyPolicyResponse.getPrivacyPolicyContent();
				privacyPolicyEvent = new PrivacyPolicySuccessEvent(privacyPolicyContent);
			} else {
				// Starts with an empty description and is handed to handleServerError with the
				// response, which may be null.
				privacyPolicyEvent = new PrivacyPolicyFailureEvent("");
				handleServerError(privacyPolicyEvent, privacyPolicyResponse);
			}
		} catch (Exception exception) {
			// Any exception is turned into a failure event carrying the network error text.
			String errorDescription = getNetworkErrorString(exception);
			privacyPolicyEvent = new PrivacyPolicyFailureEvent(errorDescription);
		}

		return privacyPolicyEvent;
	}
}
