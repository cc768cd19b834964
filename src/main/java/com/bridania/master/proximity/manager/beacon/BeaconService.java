/*
 * Handles the start intents sent from the beacon scanning notification: a start carrying
 * ACTION_STOP stops beacon scanning through the ProximityManager singleton when it exists, and
 * every start then ends the service at once.
 */
package com.bridania.master.proximity.manager.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bridania.master.proximity.ProximityManager;

/**
 * Receives the "stop_service" action of the beacon scanning notification and turns beacon scanning
 * off; the user's on-site choice stays as it is.
 */
public class BeaconService extends Service {

    public static final String ACTION_STOP = "stop_service";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, any other action or a missing manager skips the stop, but the service
        // still ends below.
        if (intent != null && ACTION_STOP.equals(intent.getAction()) && ProximityManager.getInstance() != null) {
            ProximityManager.getInstance().stopBeaconScanning();
        }
        // Passing startId stops the service only if no later start has arrived, and
        // START_NOT_STICKY keeps the system from restarting it on its own.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
