/*
 * Hosts the radio screen: it sets up the toolbar and drawer, adds a RadioFragment once, and acts
 * as that fragment's Callback. When the fragment reports a song, the activity posts a
 * low-importance status notification showing the song and artist. The notification manager and
 * builder are created on the first report and reused afterwards. When the activity pauses, it
 * stops the shared AudioPlayer's radio unless background audio is enabled in the app preferences.
 */
package com.bridania.master.radio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.history.RadioHistoryActivity;
import com.bridania.master.util.NotificationChannelUtils;
import com.bridania.master.util.NotificationDismissedReceiver;

public class RadioActivity extends BaseActivity implements RadioFragment.Callback {
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public Notification notification;

    /**
     * Builds an intent for this screen with a "StartRadio" extra set to true.
     * FLAG_ACTIVITY_SINGLE_TOP makes Android reuse an instance already at the top of the task
     * instead of stacking a new one.
     */
    public static Intent createRadioIntent(Context context) {
        Intent intent = new Intent(context, RadioActivity.class);
        intent.putExtra("StartRadio", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public void onClickHistory() {
        BaseActivity.startActivity(this, RadioHistoryActivity.class,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
        setTitle(R.string.radio_title);

        // The drawer is enabled only in the SLIDEIN menu mode and disabled for every other mode.
        if (PreferencesFactory.getGlobalPreferences().getMenuMode() == GlobalPreferences.MenuMode.SLIDEIN) {
            setDrawerAllEnabled(true);
        } else {
            setDrawerAllEnabled(false);
        }

        // On recreation the fragment manager restores the existing RadioFragment itself, so adding
        // one here again would stack a second copy in the container.
        if(savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, Fragment.instantiate(this, RadioFragment.class.getName()));
            transaction.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen stops playback unless background audio is allowed.
        if(!PreferencesFactory.getActiveAppPreferences().hasBackgroundAudioEnabled()) {
            AudioPlayer.getInstance(getApplicationContext()).stopRadio();
        }
    }

    @Override
    public void onPlayStarted(String song, String artist) {
        // Nulls become empty strings so the notification text fields always get a value.
        if (song == null) {
            song = "";
        }
        if (artist == null) {
            artist = "";
        }
        Context appContext = getApplicationContext();
        // The first call creates the manager, channel, content intent and builder. Later calls
        // only swap the song and artist on the kept builder, so the festival-name title is fixed
        // from the first call.
        if(notificationManager == null) {
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            String festivalName = PreferencesFactory.getGlobalPreferences().getFestivalName();

            Intent resultIntent = new Intent(appContext, RadioActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(appContext, 1000, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel id and the builder's channel id are the same radio_title string; they
            // must match or the notification has no valid channel on newer Android versions.
            NotificationChannelUtils.createNotificationChannel(this, getString(R.string.radio_title), getString(R.string.radio_title), false, false, NotificationManager.IMPORTANCE_LOW);
            notificationBuilder = new NotificationCompat.Builder(appContext, getString(R.string.radio_title));
            notificationBuilder.setSmallIcon(R.drawable.status_bar_ic).setContentTitle(festivalName).setContentText(song).setContentInfo(artist).setContentIntent(resultPendingIntent);
        }else{
            notificationBuilder.setContentText(song);
            notificationBuilder.setContentInfo(artist);
        }

        // The delete intent is rebuilt on every call and carries the id 1000 to
        // NotificationDismissedReceiver when the user swipes the notification away.
        Intent deleteIntent = new Intent(appContext, NotificationDismissedReceiver.class);
        deleteIntent.putExtra(NotificationDismissedReceiver.NOTIFICATION_ID_KEY, 1000);
        notification = notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(appContext.getApplicationContext(), 1000, deleteIntent, 0)).build();
        // A fixed id of 123 makes each call replace the same notification instead of adding
        // another.
        notificationManager.notify(123, notification);
    }
}
