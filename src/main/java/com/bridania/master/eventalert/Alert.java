/*
 * Schedules, reschedules and cancels per-event reminder alarms that broadcast to
 * NotificationReceiver. setAlert refuses events that have already started, then shows a
 * time-picker dialog whose hours and minutes become the lead time stored in an EventAlert.
 * launchAlert turns that lead time into a wake-up alarm. updateEventAlerts walks the stored alerts
 * and reconciles each one with the current event data. Alarms are keyed by the event id cast to
 * int, so cancelAlert and launchAlert build matching PendingIntents for a cancel to reach the
 * alarm that was set.
 */
package com.bridania.master.eventalert;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.NotificationReceiver;
import com.bridania.master.util.TimeUtils;

import java.util.Calendar;

public class Alert {

    public static final String TAG = "Alert";

    public Context context;

    public Alert(Context context) {
        this.context = context;
    }

    /**
     * For each stored alert, a changed start gets the old alarm cancelled, the new start saved and
     * a fresh alarm scheduled. cancelAlert also deletes the stored record, so the save that
     * follows it is what stores the alert again with the new start time.
     */
    public static void updateEventAlerts() {
        for (EventAlert alert : ModelQueries.getEventAlertIds(DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId()))) {
            try {
                // Read past the model cache, which can still hold the event as it was before an
                // update.
                Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, alert.getId(), false);
                // If the event exists and the start time has changed, only then update the notification
                if (event != null) {
                    if (event.getUTCStart() != alert.getEventStartTime()) {
                        Alert alertManager = new Alert(ContextHelper.getApplicationContext());
                        alertManager.cancelAlert(alert.getId());
                        alert.setEventStartTime(event.getUTCStart());
                        alert.save();
                        alertManager.launchAlert(alert);
                    }
                }
                // The event doesn't exist anymore, so cancel the notification
                else {
                    Alert alertManager = new Alert(ContextHelper.getApplicationContext());
                    alertManager.cancelAlert(alert.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception was thrown, cancel the notification to be safe
                Alert alertManager = new Alert(ContextHelper.getApplicationContext());
                alertManager.cancelAlert(alert.getId());
            }
        }
    }

    /**
     * Left-pads values below 10 with one zero: 5 becomes "05", while 42 stays "42".
     */
    public final String padTwoDigits(int zeroFormattedStr) {
        String zeroFormattedString = "";
        if (zeroFormattedStr < 10) {
            zeroFormattedString += "0";
        }
        zeroFormattedString += zeroFormattedStr;
        return zeroFormattedString;
    }

    /**
     * Recreates a PendingIntent with the same request code and receiver class that launchAlert
     * uses, then cancels it. Extras do not take part in intent matching, so the event-id extra is
     * not needed here. Afterwards it removes the stored EventAlert, or the entry kept in event
     * preferences when no EventAlert is found.
     */
    public void cancelAlert(long id) {
        int intId = (int) id;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, intId, new Intent(context,
            NotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.cancel();

        EventAlert eventAlert = EventAlert.getEventAlertFromId(id);
        if (eventAlert != null) {
            eventAlert.delete();
        } else {
            PreferencesFactory.getEventPreferences().removeEventAlert(id);
        }
    }

    public void launchAlert(EventAlert eventAlert) {

        Calendar scheduledAlert = Calendar.getInstance();
        // Start times are stored in seconds, so they are scaled to milliseconds. The lead time is
        // then subtracted: a 20:00 start with 1 hour 30 minutes before schedules the alarm for
        // 18:30.
        scheduledAlert.setTimeInMillis(eventAlert.getEventStartTime() * 1000L);
        scheduledAlert.add(Calendar.HOUR, -eventAlert.getHoursBefore());
        scheduledAlert.add(Calendar.MINUTE, -eventAlert.getMinutesBefore());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("alert_event_id", eventAlert.getId());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) eventAlert.getId(), intent, PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; on newer Android versions the
        // system may defer set slightly instead of firing at the exact millisecond.
        alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledAlert.getTimeInMillis(), pendingIntent);
    }

    /**
     * setAlert calls this with the event id after its picker dialog is shown, and again when the
     * OK button finishes.
     */
    public interface OnAlertSetCallback {
        public void onAlertSet(long eventId);
    }

    public void setAlert( final Event event, final Artist artist, final OnAlertSetCallback callback) {
        // Any existing alarm and stored alert for the event are cleared first, so setting an alert
        // again replaces the old one.
        cancelAlert(event.getId());

        // Compares festival time against the event's start, not the UTC start used for the alarm.
        // An event already under way gets only an informational dialog with an OK button and no
        // picker.
        if (TimeUtils.getCurrentUserTimeAsFestivalTime() >= event.getStart()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
            alertDialogBuilder.setMessage(context.getString(R.string.artist_detail_already_played, artist.getName()));

            alertDialogBuilder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }

            });
            alertDialogBuilder.show();
            return;
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.time_picker_dialog);
        final TextView title = (TextView) dialog.findViewById(R.id.title);
        final Button ok = (Button) dialog.findViewById(R.id.ok);
        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
        // The picker serves as a duration, not a clock time. In 24-hour mode it allows lead times
        // from 0:00 up to 23 hours 59 minutes.
        timePicker.setIs24HourView(true);
        int hour = 0;
        int minute = 0;
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        title.setText(context.getString(R.string.duration_title1) + " " + timePicker.getCurrentHour() + " " + context.getString(R.string.duration_title2) + " " + timePicker.getCurrentMinute() + " " + context.getString(R.string.duration_title3));

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Minutes are padded, so 1 hour 5 minutes shows as 1 and 05 between the title
                // strings.
                title.setText(context.getString(R.string.duration_title1) + " " + hourOfDay + " " + context.getString(R.string.duration_title2) + " " + padTwoDigits(minute) + " " + context.getString(R.string.duration_title3));
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int timePickerHourValue = timePicker.getCurrentHour();
                int timePickerMinuteValue = timePicker.getCurrentMinute();
                // A 0:00 duration means no reminder, so the alert is cancelled instead of saved.
                if ((timePickerHourValue == 0) && (timePickerMinuteValue == 0)) {
                    cancelAlert(event.getId());
                } else {
                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString(context.getString(R.string.analytics_param_key_category), context.getString(R.string.analytics_param_value_event));
                    analyticsBundle.putString(context.getString(R.string.analytics_param_key_name), artist.getName());
                    String analyticsEvent = context.getString(R.string.analytics_event_setalarm);
                    AnalyticsManagerVersion4.trackEvent(context, analyticsEvent, analyticsBundle);

                    // The alert takes the event id as its own id; cancelAlert and
                    // updateEventAlerts look it up by that id.
                    EventAlert eventAlert = new EventAlert();
                    eventAlert.setId(event.getId());
                    eventAlert.setEventStartTime(event.getUTCStart());
                    eventAlert.setHoursBefore(timePickerHourValue);
                    eventAlert.setMinutesBefore(timePickerMinuteValue);
                    eventAlert.setArtistId(artist.getId());
                    eventAlert.setStageId(event.getStageId());
                    eventAlert.save();

                    launchAlert(eventAlert);
                }
                dialog.dismiss();
                callback.onAlertSet(event.getId());
            }
        });

        dialog.show();
        callback.onAlertSet(event.getId());

    }
}
