/*
 * Retrofit interface with a single GET that fetches an asset by API key and reference key.
 * CloudApiManager binds it to the production endpoint.
 */
package com.branera.amplifi.cloud.network;

import com.branera.amplifi.cloud.privacypolicy.PrivacyPolicyResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface PrivacyPolicyAPI {
    @GET("/asset/data")
    public PrivacyPolicyResponse getPrivacyPolicy(@Query("apikey") String apikey, @Query("refkey") String refkey);
}
