package com.branera.amplifi.cloud;

import android.content.Context;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.generics.CloudResponse;
import com.branera.amplifi.cloud.generics.GeneralResponseEvent;
import com.branera.amplifi.cloud.network.CloudApiManager;
import com.branera.amplifi.cloud.network.NetworkConnectivityEvent;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.helpers.Utils;

import retrofit.RetrofitError;

import roboguice.content.RoboAsyncTaskLoader;

/**
 * Abstract loader to try to perform network actions in the background, providing feedback in case of errors
 * @param <T> Return type the data that will be fetched from the Line6 Cloud through this class.
 */
public abstract class CloudRoboAsyncTaskLoader<T> extends RoboAsyncTaskLoader<T> {

    /**
     * Default error codes (from the server) for this section.
     */
    public static final int PUBLISH_DUPE_FAIL = 15649;
    public static final int INVALID_API_KEY_ERROR = 15876;
    public static final int INVALID_CREDENTIALS_ERROR = 15879;
    public static final int INVALID_TOKEN_ERROR = 15878;
    public static final int INVALID_WIDE_CHAR = 15883;
    public static final int MUST_SPECIFY_APP_NAME = -3;
    public static final int MUST_SPECIFY_APP_VERSION = -4;
    public static final int UNABLE_CONTACT_SERVER_ERROR = -2;

    /**
     * Event bus (Otto)
     */
    @Inject
    protected MainThreadBus bus;
    /**
     * Manager for Line6 Server API calls
     */
    protected final CloudApiManager cloudApiManager;
    /**
     * Data that is held by line6 class (abstracting the tasks to login, register and upload).
     */
    protected T data;

    /**
     * User-specific token. It is updated when needed for example when it expires and new one is obtained.
     */
    protected String userToken;

    /**
     * User data holder.
     */
    protected final UserData userData;

    /**
     * Default constructor.
     * @param context Context from which this class is used.
     */
    public CloudRoboAsyncTaskLoader(Context context) {
        super(context);
        cloudApiManager = new CloudApiManager(context);
        // Defaults to empty when no user data is stored.
        userToken = "";
        userData = AccountManager.getUserData(context);
        if (userData != null) {
            userToken = userData.getToken();
        }
    }

    /**
     * Method for handling specific error responses from the server.
     * @param event Event whose error description is set according to the error.
     * @param body Response (HttpBody) from the network action.
     */
    protected void handleServerError(GeneralResponseEvent event, CloudResponse body) {
        if (body == null) {
            event.setErrorDescription(getContext().getString(R.string.not_parsed_properly));
            return;
        }
        String msg = body.getStatusDescription();
        // A non-numeric or null code makes parseInt throw NumberFormatException, which this method
        // does not catch.
        int errorCode = Integer.parseInt(body.getCode());

        switch (errorCode) {
            // The API key and token cases post bus events and leave the event's error description
            // unset.
            case INVALID_API_KEY_ERROR:
                bus.post(new InvalidApiKeyErrorEvent());
                break;
            case INVALID_TOKEN_ERROR:
                // Stored credentials are cleared before the event is posted, so subscribers
                // already see the user as logged out.
                AccountManager.clearUserData(getContext());
                bus.post(new InvalidTokenEvent());
                break;
            default:
                event.setErrorDescription(getContext().getString(R.string.general_server_error) + msg);
        }
    }

    /**
     * Get a meaningful network error string depending on the exception caught.
     * <p>An example of network error could be no Internet connectivity.</p>
     * @param e Exception thrown
     * @return Meaningful string explaining the network error to the user.
     */
    protected String getNetworkErrorString(Exception e) {
        String errorDescription;
        if (e instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError)e;
            // NETWORK means the server could not be reached; any other kind, such as an HTTP error
            // status or a conversion failure, is reported as a server error.
            if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                errorDescription = getContext().getString(R.string.network_error_problem);
            } else {
                errorDescription = getContext().getString(R.string.line6_server_error);
            }
        } else {
            errorDescription = getContext().getString(R.string.undefined_network_error);
        }
        return errorDescription;
    }

    @Override
    protected void onStartLoading() {
        // Cached data is delivered again without reloading. When there is no cache and the
        // subclass declines a reload, null is delivered so the listener still gets a callback.
        if (data != null) {
            deliverResult(data);
        } else if (shouldForceLoad()) {
            forceLoad();
        } else {
            deliverResult(null);
        }
    }
    /**
     * Delivers the loaded data to the registered listener.
     * @param data Data fetched from doNetworkAction().
     */
    @Override
    public void deliverResult(T data) {
        super.deliverResult(data);
    }
    /**
     * Method that should return true if the loader should reattempt to load the data from the network.
     * @return True to force loading the data again.
     */
    public abstract boolean shouldForceLoad();

    @Override
    public final T loadInBackground() {
        T result;
        if (!Utils.hasNetworkConnection(getContext())) {
            //post no network connectivity event
            bus.post(new NetworkConnectivityEvent(false));
            result = noNetworkConnectionAction();
        } else {
            result = doNetworkAction();
        }
        return result;
    }

    /**
     * Method for executing actions when there is no network connectivity.
     * @return Data that should be used to fill the subclass instance from network request.
     */
    protected T noNetworkConnectionAction() {
        // Override to return offline or cached data; the default delivers null.
        return null;
    }

    /**
     * Action that will be performed if the device has connectivity.
     * @return Data that should be used to fill the subclass instance from network request.
     */
    protected abstract T doNetworkAction();

    @Override
    protected T onLoadInBackground() {
        // Keeps the result so onStartLoading can deliver it again after a restart.
        data = super.onLoadInBackground();
        return data;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // The load is stopped before the cache is dropped, so the next start either reloads or
        // delivers null.
        onStopLoading();
        data = null;
    }
}
