/*
 * Wraps two Retrofit clients behind blocking methods that the app calls for login, account
 * creation, tone search, download, upload, rating, favourites, firmware listings and the privacy
 * policy. The constructor builds both clients through one shared adapter factory, so every request
 * from either one carries the same User-Agent header, appname and appver query parameters, and
 * Gson converter. Most methods only turn a long tone ID into a string and pass the token through.
 * getMyTones is the exception: it keeps re-requesting a growing record count until the server
 * returns fewer than it asked for. Calls run on the caller's thread, and Retrofit failures surface
 * as RetrofitError.
 */
package com.branera.amplifi.cloud.network;

import android.content.Context;
import android.util.Log;

import com.branera.amplifi.Config;
import com.branera.amplifi.EnvironmentSettings;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.firmware.FirmwareUpdatesListResponse;
import com.branera.amplifi.cloud.login.LoginResponse;
import com.branera.amplifi.cloud.privacypolicy.PrivacyPolicyResponse;
import com.branera.amplifi.cloud.sync.SyncData;
import com.branera.amplifi.cloud.sync.SyncResponse;
import com.branera.amplifi.cloud.tone.TypedToneData;
import com.branera.amplifi.cloud.tone.delete.DeleteToneResponse;
import com.branera.amplifi.cloud.tone.favorite.FavouriteToneResponse;
import com.branera.amplifi.cloud.tone.rate.ToneRatingResponse;
import com.branera.amplifi.cloud.tone.share.ShareToneResponse;
import com.branera.amplifi.cloud.tone.upload.UploadToneResponse;
import com.branera.amplifi.cloud.tones.Tone;
import com.branera.amplifi.cloud.tones.TonesResponse;
import com.branera.amplifi.cloud.user.ResetPasswordResponse;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.device.data.JSONParser;
import com.branera.amplifi.helpers.Utils;
import com.squareup.okhttp.OkHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class CloudApiManager {
    /**
     * The yes/no strings fill the server's compatible and optIn flags, and TRUE_PARAM is the 1
     * sent for favorites and public.
     */
    static final private String NO_PARAM_VALUE = "no";
    static final private String YES_PARAM_VALUE = "yes";
    static final private String TRUE_PARAM = "1";
    /**
     * Sent only by the calls made without a user token: login, createUser, resetPassword and
     * getPrivacyPolicy.
     */
    static final private String API_KEY = "YOUR_API_KEY";
    public static final String TAG = CloudApiManager.class.getSimpleName();
    private final String PRIVACY_POLICY_REF_KEY = "privacypolicy_body";
    /**
     * Kept so that getMyTones can look up the latest device ID at call time.
     */
    private Context currentContext;
    private Line6API line6API;
    private PrivacyPolicyAPI privacyPolicyAPI;

    public CloudApiManager(final Context context) {
        currentContext = context;
        createLine6API(context);
        createPrivacyPolicyAPI(context);
    }

    /**
     * The server address is read once, at construction, so a later change in AccountManager
     * reaches requests only through a new CloudApiManager.
     */
    private void createLine6API(final Context context) {
        String endpoint = AccountManager.getServerAddress(context);
        Log.i(TAG, "Line6 API server endpoint: " + endpoint);
        final RestAdapter restAdapter = createRestAdapterForEndpoint(context, endpoint);
        line6API = restAdapter.create(Line6API.class);
    }

    /**
     * Unlike the Line6 client, this one always uses the production endpoint resource, whatever
     * address AccountManager returns.
     */
    private void createPrivacyPolicyAPI(final Context context) {
        String endpoint = context.getResources().getString(R.string.line6_api_production_endpoint);
        Log.i(TAG, "Privacy Policy API server endpoint: " + endpoint);
        final RestAdapter restAdapter = createRestAdapterForEndpoint(context, endpoint);
        privacyPolicyAPI = restAdapter.create(PrivacyPolicyAPI.class);
    }

    /**
     * A request URL is the base, then the REST suffix resource, then the method's path, for
     * example base + suffix + /login.
     */
    private RestAdapter createRestAdapterForEndpoint(final Context context, final String baseEndPoint) {
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(baseEndPoint + context.getResources().getString(R.string.line6_api_rest_suffix))
                .setClient(new OkClient(new OkHttpClient()))
                .setConverter(new GsonConverter(JSONParser.getLine6GSONParser()))
                .setLogLevel(Config.RETROFIT_LOG_LEVEL)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Runs for every request on both clients. appver goes through
                        // addEncodedQueryParam, so Retrofit inserts the version string without
                        // percent-encoding it, while appname is encoded.
                        request.addHeader("User-Agent", Utils.getUserAgent(context));
                        request.addQueryParam("appname", Utils.getAppName());
                        request.addEncodedQueryParam("appver", Utils.getVersionName(context));
                    }
                }).build();
        return restAdapter;
    }

    public LoginResponse login(final String user, final String pass) {
        return line6API.login(API_KEY, user, pass);
    }

    public TonesResponse getTones(final String token, final String search, final String device_midi_id) {
        // The compatible flag is read from EnvironmentSettings on each call, so a settings change
        // applies to the next search.
        return line6API.getTones(token, search, device_midi_id, EnvironmentSettings.shouldGetAllCompatiblePresetsFromServer() ? YES_PARAM_VALUE : NO_PARAM_VALUE);
    }

    public TonesResponse getTonesForSong(final String token, final String artist, final String song, final String genre, final String device_midi_id) {
        return line6API.getTonesForSong(token, artist, song, genre, device_midi_id, EnvironmentSettings.shouldGetAllCompatiblePresetsFromServer() ? YES_PARAM_VALUE : NO_PARAM_VALUE);
    }

    /**
     * Returns every tone of the user for the latest device, or only favourites, as one list. It
     * may make several blocking requests, and it returns null if the very first response is null.
     */
    public List<Tone> getMyTones(final String token, final boolean getFavouritesOnly) throws RetrofitError {
        int offset = 0;
        final int limit = 100;
        List<Tone> allMyTones = null;

        HashMap<String, String> queryParams = new HashMap<>();

        if (getFavouritesOnly) {
            queryParams.put(ServerDictionaryKeys.kKey_favorites, TRUE_PARAM);
        }

        queryParams.put(ServerDictionaryKeys.kKey_MIDIID, String.valueOf(AccountManager.getLatestDeviceId(currentContext)));

        if (EnvironmentSettings.shouldGetAllCompatiblePresetsFromServer()) {
            queryParams.put(ServerDictionaryKeys.kKey_GetAllCompatiblePresets, YES_PARAM_VALUE);
        }
        else {
            queryParams.put(ServerDictionaryKeys.kKey_GetAllCompatiblePresets, NO_PARAM_VALUE);
        }

        while (true) {
            // The loop grows the requested records count rather than a page offset: 100 on the
            // first pass, 200 on the second, and so on. Each response replaces allMyTones instead
            // of being appended to it.
            offset = offset + limit;
            queryParams.put(ServerDictionaryKeys.kKey_records, String.valueOf(offset));
            SyncResponse myTonesResponse = line6API.getMyTones(token, queryParams);

            // no response: return what was fetched so far
            if (myTonesResponse == null) {
                break;
            }
            allMyTones = myTonesResponse.getResult().getData().getTones();

            // stop when the result is empty or fewer records came back than requested
            if (allMyTones.size() == 0 || allMyTones.size() != offset) {
                break;
            }
        }

        return allMyTones;
    }

    public FirmwareUpdatesListResponse getFWUpdatesForProduct(final String token, final long deviceId, String lang) {
        return line6API.getFWUpdatesForProduct(token, deviceId, lang);
    }

    public byte[] getTone(final String token, final long toneId) {
        // The method asks for a raw Response so that the tone body comes back as bytes instead of
        // going through the Gson converter.
        Response response = line6API.getTone(token, String.valueOf(toneId));
        return Utils.readBodyAsBytesFromResponse(response);
    }

    public UploadToneResponse uploadTone(final String token, byte[] toneData) throws UnsupportedEncodingException {
        // Upload, update and publish all wrap the bytes the same way. They differ only in the
        // extra part: the tone id for update, and public=1 for publish.
        TypedToneData tonePart = new TypedToneData(toneData);
        return line6API.uploadTone(token, tonePart);
    }

    public UploadToneResponse updateTone(final String token, final long toneId, byte[] toneData) throws UnsupportedEncodingException {
        TypedToneData tonePart = new TypedToneData(toneData);
        return line6API.updateTone(token, String.valueOf(toneId), tonePart);
    }

    public UploadToneResponse publishTone(final String token, byte[] toneData) throws UnsupportedEncodingException {
        TypedToneData tonePart = new TypedToneData(toneData);
        return line6API.publishTone(token, TRUE_PARAM, tonePart);
    }

    public ShareToneResponse shareTone(final String token, final long toneId) {
        return line6API.shareTone(token, String.valueOf(toneId));
    }

    public DeleteToneResponse deleteTone(final String token, final long toneId) {
        return line6API.deleteTone(token, String.valueOf(toneId));
    }

    public ToneRatingResponse rateTone(final String token, final long toneId, final int rating) {
        return line6API.rateTone(token, String.valueOf(toneId), rating);
    }

    public ToneRatingResponse clearRateTone(final String token, final long toneId) {
        return line6API.clearRateTone(token, String.valueOf(toneId));
    }

    public FavouriteToneResponse favouriteTone(final String token, long toneId, String songId) {
        return line6API.favouriteTone(token, String.valueOf(toneId), songId);
    }

    public FavouriteToneResponse unfavouriteTone(final String token, long toneId, String songId) {
        return line6API.unfavouriteTone(token, String.valueOf(toneId), songId);
    }

    public LoginResponse createUser(final String username, final String password, final String email, final boolean optIn) {
        // The boolean opt-in becomes the server's yes/no string.
        String allowedValue = optIn ? YES_PARAM_VALUE : NO_PARAM_VALUE;
        return line6API.createUser(API_KEY, username, password, email, allowedValue);
    }

    public ResetPasswordResponse resetPassword(final String username, final String email) {
        return line6API.resetPassword(API_KEY, username, email);
    }

    public PrivacyPolicyResponse getPrivacyPolicy() {
        return privacyPolicyAPI.getPrivacyPolicy(API_KEY, PRIVACY_POLICY_REF_KEY);
    }
}
