/*
 * Gives static access to the GraphQL permission operations: reading the current user's permissions
 * and joining or leaving a permission group. The constructor and every method first build the
 * shared ApolloClient if it is still null. Its OkHttp client runs GraphQlRefreshTokenInterceptor,
 * which adds the user and app token headers and, on an UNAUTHENTICATED error, retries once with a
 * refreshed token. Each method returns the Apollo operation wrapped as an RxJava 2 Observable of
 * the response.
 */
package com.bridania.citizen.api.graphql;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.JoinPermissionGroupMutation;
import com.bridania.citizen.LeavePermissionGroupMutation;
import com.bridania.citizen.MeQuery;
import com.apollographql.apollo.ApolloClient;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.rx2.Rx2Apollo;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

public class UserPermissionsClient {
    /**
     * Whichever call first finds this null creates the client, and all instances and static calls
     * reuse it afterwards.
     */
    public static ApolloClient apolloClient;

    public UserPermissionsClient() {
        if (apolloClient == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new GraphQlRefreshTokenInterceptor())
                    .build();
            apolloClient = ApolloClient.builder()
                    .serverUrl(Citizen.getInstance().getGraphQlUrl("https://api.events-platform.example/graphql"))
                    .okHttpClient(okHttpClient)
                    .build();
        }
    }

    public static Observable<Response<MeQuery.Data>> getUserPermissions() {
        if (apolloClient == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new GraphQlRefreshTokenInterceptor())
                    .build();
            apolloClient = ApolloClient.builder()
                    .serverUrl(Citizen.getInstance().getGraphQlUrl("https://api.events-platform.example/graphql"))
                    .okHttpClient(okHttpClient)
                    .build();
        }
        // A new MeQuery, which has no variables, is sent on each call.
        return Rx2Apollo.from(apolloClient.query(new MeQuery()));
    }

    public static Observable<Response<JoinPermissionGroupMutation.Data>> joinPermissionsGroup(String groupName) {
        if (apolloClient == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new GraphQlRefreshTokenInterceptor())
                    .build();
            apolloClient = ApolloClient.builder()
                    .serverUrl(Citizen.getInstance().getGraphQlUrl("https://api.events-platform.example/graphql"))
                    .okHttpClient(okHttpClient)
                    .build();
        }
        // The mutation carries the given group name and the app id read from Citizen at call time.
        return Rx2Apollo.from(apolloClient.mutate(new JoinPermissionGroupMutation(groupName, Citizen.getInstance().getCitizenAppId())));
    }

    public static Observable<Response<LeavePermissionGroupMutation.Data>> leavePermissionsGroup(String groupName) {
        if (apolloClient == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new GraphQlRefreshTokenInterceptor())
                    .build();
            apolloClient = ApolloClient.builder()
                    .serverUrl(Citizen.getInstance().getGraphQlUrl("https://api.events-platform.example/graphql"))
                    .okHttpClient(okHttpClient)
                    .build();
        }
        // This has the same shape as joining but uses the leave mutation.
        return Rx2Apollo.from(apolloClient.mutate(new LeavePermissionGroupMutation(groupName, Citizen.getInstance().getCitizenAppId())));
    }
}
