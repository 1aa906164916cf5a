package com.branera.amplifi.cloud.network;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.InvalidApiKeyErrorEvent;
import com.branera.amplifi.cloud.InvalidTokenEvent;
import com.branera.amplifi.cloud.generics.CloudResponse;
import com.branera.amplifi.cloud.generics.GeneralResponseEvent;
import com.branera.amplifi.cloud.generics.Result;
import com.branera.amplifi.cloud.sync.SyncAdapter;
import com.branera.amplifi.cloud.sync.SyncOp;
import com.branera.amplifi.cloud.tone.delete.DeleteToneFailureEvent;
import com.branera.amplifi.cloud.tone.delete.DeleteToneResponse;
import com.branera.amplifi.cloud.tone.delete.DeleteToneSuccessEvent;
import com.branera.amplifi.cloud.tone.favorite.FavoriteFailureToneEvent;
import com.branera.amplifi.cloud.tone.favorite.FavoriteToneSuccessEvent;
import com.branera.amplifi.cloud.tone.favorite.FavouriteToneResponse;
import com.branera.amplifi.cloud.tones.TonesResponse;
import com.branera.amplifi.cloud.tones.TonesSearchFailureEvent;
import com.branera.amplifi.cloud.tones.TonesSearchSuccessEvent;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.LocalStorage;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.data.ToneDB;
import com.branera.amplifi.device.data.TonesContentProvider;
import com.branera.amplifi.device.data.helpers.ProductSpecificToneUpdateBuilder;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.helpers.ManagedIntentService;
import com.branera.amplifi.helpers.Utils;

import retrofit.RetrofitError;

/**
 * An intent service representing a set of all operations which could be done via AMPLIFi cloud interface.
 * Provides result for all of these API's via
 * {@link com.branera.amplifi.helpers.MainThreadBus} and static starting methods.
 * <p>
 * Starting Methods (public):
 * <ul>
 *	<li>{@link #deleteToneDetails(Context, long)}</li>
 *	<li>{@link #doSearch(Context, String, String)}</li>
 *	<li>{@link #searchForToneBySong(Context, String, String, String, String)}</li>
 *
 *	<li>{@link #unfavoriteTone(Context, long, String)}</li>
 * </ul>
 * <p>
 * If no network connection is available, the service posts a {@link NetworkConnectivityEvent} instead of handling the intent.
 */
public class CloudAPIIntentService extends ManagedIntentService {
    /**
     * Unable to contact the server.
     */
    public static final int UNABLE_CONTACT_SERVER_ERROR = -2;
    /**
     * A required parameter to indicate the name of the application.
     */
    public static final int MUST_SPECIFY_APP_NAME = -3;
    /**
     * A required parameter to indicate the version of the application.
     */
    public static final int MUST_SPECIFY_APP_VERSION = -4;
    /**
     * Invalid user credentials.
     */
    public static final int INVALID_CREDENTIALS_ERROR = 15879;
    /**
     * AMPLIFi's invalid API key error.
     */
    public static final int INVALID_API_KEY_ERROR = 15876;
    /**
     * User tries to publish the same tone (tone name) twice.
     */
    public static final int PUBLISH_DUPE_FAIL = 15649;
    /**
     * Server receives characters which were not properly encoded by the client.
     */
    public static final int INVALID_WIDE_CHAR = 15883;
    /**
     * User's token is invalid/expired or non-existent
     */
    public static final int INVALID_TOKEN_ERROR = 15878;
    /**
     * Constants up to here are error codes. The negative ones are client-side. The positive ones
     * are compared with the server code parsed in handleServerError.
     */
    private static final String CLOUD_SERVER_INTENT_SERVICE_NAME = "CloudAPIIntentService";

    private static final String TONE_SEARCH_ACTION = "ToneSearchAction";
    private static final String TONE_SEARCH_FOR_SONG_ACTION = "ToneSearchForSongAction";
    private static final String UNFAVORITE_TONE_ACTION = "UnfavoriteToneAction";
    private static final String DELETE_TONE_ACTION = "DeleteToneAction";

    private static final String EXTRA_QUERY = "query";
    private static final String EXTRA_SONG = "song";
    private static final String EXTRA_ARTIST = "artist";
    private static final String EXTRA_GENRE = "genre";
    private static final String EXTRA_TONE_ID = "toneId";
    private static final String EXTRA_SONG_ID = "songId";
    private static final String EXTRA_MIDI_ID = "midi_id";
    private static final String EXTRA_DB_TONE_ROW_ID = "database_tone_rowId";

    @Inject
    private MainThreadBus bus;
    private CloudApiManager cloudApiManager;

    @Inject
    private EditorBuffer editorBuffer;

    public CloudAPIIntentService() {
        super(CLOUD_SERVER_INTENT_SERVICE_NAME);
    }

    /**
     * Starts retrofit search service to look up tones specified by the query.
     *
     * @param context        application context to be used to start the intent service
     * @param query          search terms
     * @param device_midi_id this is required to properly 'search for songs matching tones from the specific devices'
     */
    public static void doSearch(Context context, String query, String device_midi_id) {
        Intent intent = new Intent(context, CloudAPIIntentService.class);
        intent.setAction(TONE_SEARCH_ACTION);
        intent.putExtra(EXTRA_QUERY, query);
        intent.putExtra(EXTRA_MIDI_ID, device_midi_id);
        context.startService(intent);
    }

    /**
     * Starts retrofit search service to look up tone specified by artist, song and genre.
     *
     * @param context
     * @param artist
     * @param song
     * @param genre
     * @param device_midi_id this is required to properly 'search for songs matching tones from the specific devices'
     */
    public static void searchForToneBySong(Context context, String artist, String song, String genre, String device_midi_id) {
        Intent intent = new Intent(context, CloudAPIIntentService.class);
        intent.setAction(TONE_SEARCH_FOR_SONG_ACTION);
        intent.putExtra(EXTRA_ARTIST, artist);
        intent.putExtra(EXTRA_SONG, song);
        intent.putExtra(EXTRA_GENRE, genre);
        intent.putExtra(EXTRA_MIDI_ID, device_midi_id);

        context.startService(intent);
    }

    /**
     * Unfavorite an item specified by the tone id.
     *
     * @param context
     * @param toneId
     * @param songId
     */
    public static void unfavoriteTone(Context context, long toneId, String songId) {
        Intent intent = new Intent(context, CloudAPIIntentService.class);
        intent.setAction(UNFAVORITE_TONE_ACTION);
        intent.putExtra(EXTRA_TONE_ID, toneId);
        intent.putExtra(EXTRA_SONG_ID, songId);
        // Only unfavorite and delete set this flag; the search intents never do.
        intent.putExtra("AllowQueueing", true);
        context.startService(intent);
    }

    /**
     * Delete current tone (and its details) from the database and the server.
     *
     * @param context       used for starting this intent service
     * @param databaseToneRowId the row ID of the tone that is to be deleted
     */
    public static void deleteToneDetails(Context context, long databaseToneRowId) {
        Intent intent = new Intent(context, CloudAPIIntentService.class);
        intent.setAction(DELETE_TONE_ACTION);
        intent.putExtra(EXTRA_DB_TONE_ROW_ID, databaseToneRowId);
        intent.putExtra("AllowQueueing", true);

        // Runs on the caller's thread before the service starts. Without a logged-in user it
        // throws, and the tone is not marked.
        UserData userData = AccountManager.getUserData(context);
        if (userData == null) {
            throw new RuntimeException("UserData is null!");
        }

        // Mark the tone as deleted in the DB until the server confirms the deletion:
        ProductSpecificToneUpdateBuilder updateBuilder = new ProductSpecificToneUpdateBuilder();
        // The row stays marked DELETED if the server call later fails. Only a successful delete
        // removes it from the database.
        updateBuilder.updateStatus(SyncOp.DELETED);
        TonesContentProvider.updateToneByRowId(context, databaseToneRowId, updateBuilder.build(), userData.getUsername());

        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The manager is created before bus registration, so any event delivered after register()
        // finds it ready.
        cloudApiManager = new CloudApiManager(this);

        bus.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregister before super.onDestroy() so no events arrive while the service is torn down.
        bus.unregister(this);

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // check if network connection is available
        if (!Utils.hasNetworkConnection(this)) {
            // The intent is dropped, and no action-specific failure event is posted.
            bus.post(new NetworkConnectivityEvent(false));
            return;
        }

        String action = intent.getAction();

        UserData userData;

        // network capabilities have already been tested. App is Online.
        // Now make sure user is logged in and determine if the actions are allowed to proceed...
        userData = AccountManager.getUserData(this);
        if (userData == null) {
            // With no logged-in user the intent is dropped silently, and no event is posted.
            return;
        }
        final String userToken = userData.getToken();
        final String userName = userData.getUsername();

        if (action.equals(TONE_SEARCH_ACTION)) {
            String searchString = intent.getStringExtra(EXTRA_QUERY);
            String midi_id = intent.getStringExtra(EXTRA_MIDI_ID);

            try {
                TonesResponse response = cloudApiManager.getTones(userToken, searchString, midi_id);

                if (response.getStatus() == Result.Status.OK) {
                    TonesSearchSuccessEvent successEvent = new TonesSearchSuccessEvent(response.getResult().getData());
                    successEvent.setQueryString(searchString);
                    // Only this keyword search stores the last success and its query. Song
                    // searches do neither.
                    LocalStorage.setLastSearchSuccessEvent(this, successEvent);
                    bus.post(successEvent);
                } else {
                    // The empty description already marks the event as an error. handleServerError
                    // replaces it for most codes.
                    TonesSearchFailureEvent event = new TonesSearchFailureEvent("");
                    event.setQueryString(searchString);
                    handleServerError(event, response);
                }
            } catch (Exception e) {
                String errorDescription = getNetworkErrorString(e);
                TonesSearchFailureEvent event = new TonesSearchFailureEvent(errorDescription);
                // Exceptions post straight away, with the query string the list checks.
                event.setQueryString(searchString);
                bus.post(event);
            }
        } else if (action.equals(TONE_SEARCH_FOR_SONG_ACTION)) {
            String song = intent.getStringExtra(EXTRA_SONG);
            String artist = intent.getStringExtra(EXTRA_ARTIST);
            String genre = intent.getStringExtra(EXTRA_GENRE);
            String midi_id = intent.getStringExtra(EXTRA_MIDI_ID);

            try {
                TonesResponse response = cloudApiManager.getTonesForSong(userToken, artist, song, genre, midi_id);

                if (response.getStatus() == Result.Status.OK) {
                    TonesSearchSuccessEvent event = new TonesSearchSuccessEvent(response.getResult().getData());
                    bus.post(event);
                } else {
                    TonesSearchFailureEvent event = new TonesSearchFailureEvent("");
                    handleServerError(event, response);
                }
            } catch (Exception e) {
                String errorDescription = getNetworkErrorString(e);
                TonesSearchFailureEvent event = new TonesSearchFailureEvent(errorDescription);
                bus.post(event);
            }
        } else if (action.equals(UNFAVORITE_TONE_ACTION)) {
            // A missing extra gives -1, and that value is still sent to the server.
            long toneId = intent.getLongExtra(EXTRA_TONE_ID, -1);
            String songId = intent.getStringExtra(EXTRA_SONG_ID);
            try {
                FavouriteToneResponse response = cloudApiManager.unfavouriteTone(userToken, toneId, songId);

                // A null response reaches handleServerError, which reports it as a parse failure.
                if (response != null && response.getStatus() == Result.Status.OK) {
                    SyncAdapter.requestSyncFavoriteTones(this, true, userName);
                    bus.post(new FavoriteToneSuccessEvent(toneId, false));
                } else {
                    FavoriteFailureToneEvent event = new FavoriteFailureToneEvent(toneId, false, "");
                    handleServerError(event, response);
                }
            } catch (Exception e) {
                String errorDescription = getNetworkErrorString(e);
                FavoriteFailureToneEvent event = new FavoriteFailureToneEvent(toneId, false, errorDescription);
                bus.post(event);
            }
        } else if (action.equals(DELETE_TONE_ACTION)) {
            long databaseToneRowId = intent.getLongExtra(EXTRA_DB_TONE_ROW_ID, -1);
            // -1 is the getLongExtra default, meaning the row id extra was missing.
            if (databaseToneRowId == -1) {
                return;
            }
            ToneDB tone = TonesContentProvider.getToneDBByRowId(getBaseContext(), databaseToneRowId, userName);

            try {
                DeleteToneResponse response = cloudApiManager.deleteTone(userToken, tone.getToneId());

                if (response != null && response.getStatus() == Result.Status.OK) {
                    // Finally, if all has gone well, delete it from the DB:
                    TonesContentProvider.deleteToneByRowId(getBaseContext(), databaseToneRowId, userName);

                    bus.post(new DeleteToneSuccessEvent());
                } else {
                    handleServerError(new DeleteToneFailureEvent(""), response);
                }
            } catch (Exception e) {
                String description = getNetworkErrorString(e);
                DeleteToneFailureEvent event = new DeleteToneFailureEvent(description);
                bus.post(event);
            }
        }
    }

    /**
     * Callers invoke this inside their try blocks. If getCode() is null or not numeric, parseInt
     * throws there, and the catch reports an undefined network error instead. Codes other than the
     * two handled ones, including invalid credentials, duplicate publish and invalid wide char,
     * take the default branch.
     */
    public void handleServerError(GeneralResponseEvent event, CloudResponse response) {
        if (response == null) {
            event.setErrorDescription(getString(R.string.not_parsed_properly));
        } else {
            String errorDescription = response.getStatusDescription();
            switch (Integer.parseInt(response.getCode())) {
                case INVALID_API_KEY_ERROR:
                    // After this event is posted, the original event is posted too, with its
                    // description left unchanged.
                    bus.post(new InvalidApiKeyErrorEvent());
                    break;
                case INVALID_TOKEN_ERROR:
                    // Logged-in data is cleared before the event goes out, so listeners see the
                    // user as logged out.
                    AccountManager.clearUserData(this);

                    bus.post(new InvalidTokenEvent());

                    // Returns early, so the action's own failure event is never posted for an
                    // invalid token.
                    return;
                default:
                    // The server's status text is appended to the localized prefix.
                    event.setErrorDescription(getString(R.string.general_server_error) + errorDescription);
                    break;
            }
        }

        bus.post(event);
    }

    /**
     * Helper method to convert an exception to an error string
     *
     * @param exception an exception which happened during request to cloud api
     * @return network error string, server error string or default error string
     */
    private String getNetworkErrorString(Exception exception) {
        String errorString;
        if (exception instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) exception;
            // if it is, for example, a networking error, do this:
            if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                errorString = getString(R.string.network_error_problem);
            } else {
                errorString = getString(R.string.line6_server_error);
            }
        } else {
            // Any exception that is not from Retrofit, including parse or null errors raised in
            // the try blocks, lands here.
            errorString = getString(R.string.undefined_network_error);
        }
        return errorString;
    }
}
