/*
 * Pairs a listener with a local broadcast: the static onFinished sends ACTION_PACKAGE_FINISHED
 * within the app, and an instance that has called register forwards each such broadcast to its
 * listener until unRegisterReceiver is called.
 */
package com.bridania.master.packager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells a waiting screen that a package download and import has ended, whether it worked or not.
 * The listener runs on the main thread.
 */
public class PackageBroadcastManager {

    public static final String ACTION_PACKAGE_FINISHED = "com.bridania.master.PACKAGE_FINISHED";

    public interface PackageBroadcastListener {
        void onFinished();
    }

    public final Context context;
    public final BroadcastReceiver receiver;

    public PackageBroadcastManager(Context context, final PackageBroadcastListener listener) {
        // Keeping the application context means this object does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent carries no extras, so the listener learns only that a run ended, not
                // how it went.
                listener.onFinished();
            }
        };
    }

    /**
     * Each register needs a matching unRegisterReceiver, or the receiver and its listener stay
     * reachable.
     */
    public void register() {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_PACKAGE_FINISHED));
    }

    public void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void onFinished(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PACKAGE_FINISHED));
    }
}
