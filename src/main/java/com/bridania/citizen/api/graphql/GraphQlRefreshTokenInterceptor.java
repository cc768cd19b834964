package com.bridania.citizen.api.graphql;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.api.client.CitizenApiClient;
import com.bridania.citizen.models.TokenResponse;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Adds auth headers to every GraphQL request. On an UNAUTHENTICATED error it refreshes the token
 * once and retries.
 */
public class GraphQlRefreshTokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder().method(request.method(), request.body());
        builder.header("authorization", Citizen.getInstance().getUserToken());
        builder.header("applicationtoken", Citizen.getInstance().getCitizenAppToken());
        Response response = chain.proceed(builder.build());

        // Reading the body consumes it, so the response is handed on with a copy of the body.
        String body = response.body().string();
        try {
            JSONObject json = new JSONObject(body);
            // On an UNAUTHENTICATED error, refresh the token and retry with it
            if (!json.isNull("errors") && json.getJSONArray("errors").getJSONObject(0).getJSONObject("extensions").getString("code").equalsIgnoreCase("UNAUTHENTICATED")) {
                // Blocks the OkHttp thread until the refresh finishes.
                final TokenResponse tokenResponse = CitizenApiClient.getCitizenApiClientService().refreshToken(Citizen.getInstance().getUserToken()).blockingGet();
                Citizen.getInstance().saveTokenResponse(tokenResponse);
                // Built from the request sent, so it keeps the applicationtoken header.
                Request newRequest = builder.header("authorization", tokenResponse.getToken()).build();
                return chain.proceed(newRequest);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // On success or a parse failure, the response read above is handed on.
        return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
    }
}
