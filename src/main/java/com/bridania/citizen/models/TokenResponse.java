/*
 * Holds the citizen server's token reply as Gson fills it, matching JSON keys to these exact field
 * names.
 */
package com.bridania.citizen.models;

import java.util.List;

/**
 * Gson body of the citizen server's session replies: the user token and what it grants.
 */
public class TokenResponse {

    public String token;
    public long expiration;
    public String userId;
    public boolean anonymous;
    public List<String> permissions;

    public String getToken() {
        return token;
    }
}
