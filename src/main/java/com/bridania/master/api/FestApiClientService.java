package com.bridania.master.api;

import com.bridania.master.livechat.model.LiveChatUrlResponse;
import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.radio.spotify.model.SpotifyUser;
import com.bridania.master.radio.spotify.model.SwapResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FestApiClientService {
    /** Used for general api calls. Returns the raw response */
    @POST("{service}/{model}")
    Single<String> getFestItem(@Path("service") String service, @Path("model") String festModel, @HeaderMap Map<String, String> headers, @Body String data);

    /** Used for locating the most up to date package zip available */
    @GET("{service}/{packages}/{appId}")
    Single<Response<String>> downloadPackage(@Path("service") String service, @Path("packages") String packageDir, @Path("appId") int appId, @Query("token") String token, @Query("loc") String loc);

    /** Returns the most current event sync list */
    @Headers({ "Accept: text/plain", "Content-Type: text/plain"})
    @POST("{service}")
    Observable<Response<String>> postEventSyncList(@Path("service") String service, @Body String data);

    /** Fetches the current value of the trending search string */
    @GET
    Single<Response<String>> getTrendingSearches(@Url String url);

    /** Post search query string */
    @POST
    Single<Response<String>> postSearchQuery(@Url String url, @Header("Authorization") String authorization, @Body String query);

    /** Posts an image to the current Live Chat user */
    @POST
    Single<Response<String>> postImageData(@Url String url, @Body String encodedImage, @HeaderMap Map<String, String> headers);

    /** Gets the current app settings */
    @GET
    Single<Response<String>> getAppSettings(@Url String url, @Header("Authorization") String authorization);

    /** Gets the settings for the push url provided */
    @GET
    Single<Response<String>> getLiveChatPushSettings(@Url String url, @Header("citizen-token") String citizenToken);

    /** Updates the settings and returns the new settings */
    @POST
    Single<Response<String>> updateLiveChatPushSettings(@Url String url, @Header("citizen-token") String citizenToken, @Body String settingsString);

    /** Fetches a live chat message */
    @PUT
    Single<Response<String>> fetchLiveMessage(@Url String url, @HeaderMap Map<String, String> headers);

    /** Upload image content to the live chat servers */
    @PUT
    Single<Response<String>> putImageData(@Url String url, @Body RequestBody imageData, @HeaderMap Map<String, String> headers);

    /** Shortens the given url */
    @POST
    Single<Response<String>> shortenUrl(@Url String url);

    /** Access parking status in real time */
    @GET("Parking.svc/parking/{app_id}")
    Single<Response<String>> getParkingStatus(@Path("app_id") int appId);

    /** Fetch the link to the user's live chat server that they can connect to */
    @POST
    Single<Response<LiveChatUrlResponse>> postGetUrl(@Url String url, @Body String data, @HeaderMap Map<String, String> headers);

    /** Used for posting general registration form data where the form url has a full path */
    @POST
    Single<Response<String>> postForm(@Url String url, @Body String content, @HeaderMap Map<String, String> properties);

    /** Used for posting a users presence */
    @POST
    Single<Response<String>> postPresenceLogs(@Url String url, @HeaderMap Map<String, String> headers, @Body String data);

    /** Gets the current presence information for this user */
    @GET
    Single<Response<String>> getPresenceInfo(@Url String url, @HeaderMap Map<String, String> headers);

    // TODO the SNS POST here is of a different Content Type and will best be segregated away from the other calls

    /** Gets the SNS device ARN for the device token */
    @Headers(value = "Content-Type: application/octet-stream")
    @POST("fest.svc/GetDeviceArn")
    Single<Response<String>> getDeviceArn(@Body String body);

    // TODO the Spotify POSTs here are of a different Content Type and will best be segregated away from the other calls

    @FormUrlEncoded
    @Headers(value = "Content-Type: application/x-www-form-urlencoded")
    @POST
    Single<Response<RefreshResponse>> getSpotifyRefreshToken(@Url String url, @Field("refresh_token") String spotifyRefreshToken);

    /**
     * Form-encoded; the code is sent as the "code" field.
     */
    @FormUrlEncoded
    @Headers(value = "Content-Type: application/x-www-form-urlencoded")
    @POST
    Single<Response<SwapResponse>> swapSpotifyCode(@Url String url, @Field("code") String spotifyCode);

    /**
     * The caller passes the whole Authorization header value.
     */
    @GET
    Single<Response<SpotifyUser>> getSpotifyUser(@Url String url, @Header("Authorization") String authorization);
}
