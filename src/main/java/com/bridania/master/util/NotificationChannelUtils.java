/*
 * Registers a notification channel so that notifications posted under its id can be shown on
 * Android O and later. The short overload turns lights and vibration on, uses default importance
 * and passes everything to the full one, which builds the channel and hands it to the
 * NotificationManager.
 */
package com.bridania.master.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates the notification channels the app posts on. Channels exist from Android O on; before it
 * the calls do nothing. Creating a channel that exists again only updates its name.
 */
public class NotificationChannelUtils {

    public static void createNotificationChannel(Context context, String channelId, String channelName) {
        createNotificationChannel(context, channelId, channelName, true, true, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void createNotificationChannel(Context context, String channelId, String channelName,
                                                 boolean enableLights, boolean enableVibration, int importance) {
        // NotificationChannel exists only from API 26 on, so older releases must return before it
        // is touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Lights, vibration and importance take effect when the id is first created; a later call
        // with the same id leaves them as they were.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableLights(enableLights);
        channel.enableVibration(enableVibration);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }
}
