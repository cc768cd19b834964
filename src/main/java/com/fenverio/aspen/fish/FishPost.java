/*
 * Retrofit POST to a per-call URL, emitting the raw response as a Single.
 */
package com.fenverio.aspen.fish;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface FishPost
{
    @POST
    Single<Response<String>> postQR(@Url String url);
}
