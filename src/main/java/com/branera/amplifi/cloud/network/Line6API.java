/*
 * Declares the Line6 cloud REST calls as a Retrofit interface, which CloudApiManager binds to the
 * configured server address plus the REST suffix. Every method is synchronous and returns a
 * Gson-converted object, except getTone, which returns the raw Response. Fixed parameters such as
 * format=json are written into the path string, and Retrofit appends the @Query arguments after
 * them. login and createUser send form fields, and the tone upload methods send multipart bodies.
 */
package com.branera.amplifi.cloud.network;

import com.branera.amplifi.cloud.firmware.FirmwareUpdatesListResponse;
import com.branera.amplifi.cloud.login.LoginResponse;
import com.branera.amplifi.cloud.sync.SyncResponse;
import com.branera.amplifi.cloud.tone.TypedToneData;
import com.branera.amplifi.cloud.tone.delete.DeleteToneResponse;
import com.branera.amplifi.cloud.tone.favorite.FavouriteToneResponse;
import com.branera.amplifi.cloud.tone.rate.ToneRatingResponse;
import com.branera.amplifi.cloud.tone.share.ShareToneResponse;
import com.branera.amplifi.cloud.tone.upload.UploadToneResponse;
import com.branera.amplifi.cloud.tones.TonesResponse;
import com.branera.amplifi.cloud.user.ResetPasswordResponse;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface Line6API {
    @FormUrlEncoded
    @POST("/login")
    public LoginResponse login(@Field("apikey") String apikey, @Field("user") String user, @Field("pass") String pass);

    /**
     * Searches fix records=30 in the path, while getMyTones receives its record count through the
     * query map.
     */
    @GET("/customtone/tones?format=json&records=30")
    public TonesResponse getTones(@Query("token") String token, @Query("search") String search, @Query("midi_id") String midi_id, @Query("compatible") String getAllCompatiblePresets);

    @GET("/customtone/tones?format=json&records=30")
    public TonesResponse getTonesForSong(@Query("token") String token, @Query("artist") String artist, @Query("song") String song, @Query("genre") String genre, @Query("midi_id") String midi_id, @Query("compatible") String getAllCompatiblePresets);

    /**
     * CloudApiManager fills the map with midi_id, compatible and records, plus favorites when only
     * favourites are wanted. mytones=1 stays fixed in the path.
     */
    @GET("/customtone/tones?format=json&mytones=1")
    public SyncResponse getMyTones(@Query("token") String token, @QueryMap Map<String, String> queryParams);

    /**
     * Here midi_id is a long, where the search methods pass it as a string.
     */
    @GET("/release/list?format=json")
    public FirmwareUpdatesListResponse getFWUpdatesForProduct(@Query("token") String token, @Query("midi_id") long midi_id, @Query("lang") String lang);

    /**
     * A raw Response skips the converter, so the caller can read the body bytes directly.
     */
    @GET("/customtone/tone?format=json")
    public Response getTone(@Query("token") String token, @Query("id") String toneId);

    /**
     * Three multipart POSTs share this path. They differ only in the extra part: none for upload,
     * id for update, public for publish.
     */
    @Multipart
    @POST("/customtone/tone")
    public UploadToneResponse uploadTone(@Part("token") String token, @Part("upload") TypedToneData upload);

    @Multipart
    @POST("/customtone/tone")
    public UploadToneResponse updateTone(@Part("token") String token, @Part("id") String revisionsId, @Part("upload") TypedToneData upload);

    @Multipart
    @POST("/customtone/tone")
    public UploadToneResponse publishTone(@Part("token") String token, @Part("public") String set_public, @Part("upload") TypedToneData upload);

    @GET("/customtone/share?format=json")
    public ShareToneResponse shareTone(@Query("token") String token, @Query("id") String id);

    /**
     * Delete, rate, unrate and favourite are all GET requests that carry the token and tone id in
     * the query string.
     */
    @GET("/customtone/delete?format=json")
    public DeleteToneResponse deleteTone(@Query("token") String token, @Query("id") String id);

    @GET("/customtone/rate?format=json")
    public ToneRatingResponse rateTone(@Query("token") String token, @Query("id") String toneId, @Query("rating") int rating);

    @GET("/customtone/unrate?format=json")
    public ToneRatingResponse clearRateTone(@Query("token") String token, @Query("id") String toneId);

    @GET("/customtone/favorite?format=json")
    public FavouriteToneResponse favouriteTone(@Query("token") String token, @Query("id") String toneId, @Query("songs_id") String songId);

    /**
     * Differs from favouriteTone only in the fixed remove=1 parameter.
     */
    @GET("/customtone/favorite?format=json&remove=1")
    public FavouriteToneResponse unfavouriteTone(@Query("token") String token, @Query("id") String toneId, @Query("songs_id") String songId);

    /**
     * Form-encoded POST like login, so the API key and the new password travel in the request body.
     */
    @FormUrlEncoded
    @POST("/user/create?format=json")
    public LoginResponse createUser(@Field("apikey") String apikey, @Field("user") String user, @Field("password") String pass, @Field("email") String email, @Field("optIn") String optIn);

    /**
     * Unlike createUser, this call sends apikey, user and email as query parameters rather than as
     * a form body.
     */
    @GET("/user/reset_password?format=json")
    public ResetPasswordResponse resetPassword(@Query("apikey") String apikey, @Query("user") String user, @Query("email") String email);

}
