/*
 * Stops the radio stream when its notification is swiped away. Any other notification id is
 * ignored, and so is an intent without the id extra, which reads as -1.
 */
package com.bridania.master.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridania.master.radio.AudioPlayer;

/**
 * Told when the user swipes away a notification whose delete intent names this receiver. The
 * radio's notification carries AudioPlayer.SOUNDCLOUD_NOTIFICATION_ID: dismissing it stops the
 * stream, which otherwise plays on with no screen or notification to stop it.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_ID_KEY = "notification_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra(NOTIFICATION_ID_KEY, -1) == AudioPlayer.SOUNDCLOUD_NOTIFICATION_ID) {
            // The application context is passed because getInstance may keep the context, and this
            // receiver's context is only meant to last until onReceive returns.
            AudioPlayer.getInstance(context.getApplicationContext()).stopRadio();
        }
    }
}
