/*
 * Stand-in for Google Play services' GcmListenerService (com.google.android.gms.gcm), which needs
 * Play services and Google's push servers. A Service that, when started with a received-message
 * intent (action com.google.android.c2dm.intent.RECEIVE; "from" extra = the sender, the other
 * extras = the data), hands the message to onMessageReceived on the starting thread, then stops
 * itself. Nothing here receives pushes from a server, so such intents come only from whoever sends
 * them.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            // This runs on the main thread here, while Play services' GcmListenerService calls it
            // on a background thread, so slow work here blocks the UI.
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
