/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl (com.facebook.internal), whose login host
 * can't be had. Holds the callbacks registered by request code; LOGIN_REQUEST_CODE is the one
 * LoginManager reports its results under.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 0xface;

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }
}
