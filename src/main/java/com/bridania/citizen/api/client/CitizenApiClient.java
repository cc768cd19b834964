/*
 * Builds and caches one Retrofit service for the citizen server, rebuilding it whenever the stored
 * server url changes. Every request passes through an interceptor that adds the user agent and the
 * app token; bodies are converted with Gson, and replies arrive as RxJava Single or Completable.
 */
package com.bridania.citizen.api.client;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.Utils;
import com.bridania.citizen.models.TokenResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit client of the citizen server, at the url the citizen settings hold.
 */
public class CitizenApiClient {

    public interface CitizenApiClientService {
        @POST("users/anonymous")
        Single<TokenResponse> createAnonymousUser(@Body Map<String, String> body);

        @POST("users/facebook")
        Single<TokenResponse> loginWithFacebook(@Body Map<String, String> body);

        /**
         * Takes the user token in the authorization header and answers with a new token reply.
         */
        @POST("users/token")
        Single<TokenResponse> refreshToken(@Header("authorization") String userToken);

        @POST("users/push-token")
        Completable postPushToken(@Header("authorization") String userToken, @Body Map<String, String> body);
    }

    /**
     * The cached service and the url it was built for, compared on each call to decide whether to
     * rebuild.
     */
    public static CitizenApiClientService service;
    public static String serviceUrl;

    /**
     * Built again when the server url setting changes.
     */
    public static synchronized CitizenApiClientService getCitizenApiClientService() {
        final String url = Citizen.getInstance().getServerUrl();
        // Example: after setServerUrl changes the host, the next call finds that the url differs
        // from serviceUrl and builds a fresh client.
        if (service == null || !url.equals(serviceUrl)) {
            // The interceptor reads the app token on every request, so a token stored after the
            // build is still sent; String.valueOf turns a missing token into the text null.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("User-Agent", Utils.createUserAgent())
                            .header("applicationtoken", String.valueOf(Citizen.getInstance().getCitizenAppToken()))
                            .build()))
                    .build();
            // Retrofit requires the base url to end with a slash.
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(CitizenApiClientService.class);
            serviceUrl = url;
        }
        return service;
    }
}
