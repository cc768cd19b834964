/*
 * Turns an alert broadcast that carries an event id into a posted notification. onReceive looks
 * the event up through ModelCore and builds a tap intent for the detail screen that fits the app
 * mode. It then formats the start time and stage line, makes sure the alert channel exists, and
 * posts. The event id, cut to int, is both the PendingIntent request code and the notification id,
 * so each event has its own entry and a repeat alert for the same event replaces the earlier one.
 */
package com.bridania.master.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The alarm of an event alert (Alert.launchAlert) ends here: it posts a notification with the
 * event's title, start time and stage, under the event's id. Tapping it opens the event as an
 * event row would. An event no longer in the data posts nothing.
 */
public class NotificationReceiver extends BroadcastReceiver {

    public static final String EXTRA_ALERT_EVENT_ID = "alert_event_id";
    public static final String CHANNEL_ID = "event_alerts";

    @Override
    public void onReceive(Context context, Intent intent) {
        long eventId = intent.getLongExtra(EXTRA_ALERT_EVENT_ID, -1);
        Event event;
        try {
            event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // In FEST_TOUR mode the tour event screen opens; in every other mode the artist screen
        // opens. Both are focused on this event.
        Intent openIntent = PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR
                ? TourEventDetailActivity.createEventIntent(context, event.getArtistId(), eventId)
                : ArtistDetailActivity.createEventIntent(context, event.getArtistId(), eventId);
        // A receiver has no task of its own, so an activity started from it needs a new task.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If a pending intent with this request code already exists, FLAG_UPDATE_CURRENT swaps in
        // the new extras. FLAG_IMMUTABLE states mutability, which Android 12 and later require.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) eventId, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Uses device-local time; for example, 15:05 shows as "3:05 PM" in an English locale.
        String time = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(event.getStartMillis()));
        String stageName = ModelQueries.getStageNameById(DatabaseFactory.getAppDatabase(), event.getStageId());
        String text = stageName == null || stageName.isEmpty()
                ? context.getString(R.string.event_alert_starts, time)
                : context.getString(R.string.event_alert_starts_on_stage, time, stageName);

        // The channel is created on every alert because it must exist before notify on O and
        // later; a repeat call only updates it.
        NotificationChannelUtils.createNotificationChannel(context, CHANNEL_ID, context.getString(R.string.event_alert_channel));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(event.getTitle())
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify((int) eventId, builder.build());
    }
}
