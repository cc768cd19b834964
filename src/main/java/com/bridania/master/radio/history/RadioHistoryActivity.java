/*
 * Builds one list from AudioPlayer's in-memory history followed by the rows of the radio history
 * table, then shows each song and artist in a two-line list that falls back to an empty view.
 */
package com.bridania.master.radio.history;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.RadioHistory;
import com.bridania.master.radio.AudioPlayer;

import java.util.ArrayList;

/**
 * The songs the radio played: first those heard since the stream started (AudioPlayer's history,
 * newest first), then the festival's own list from the feed (RadioHistory, newest first).
 */
public class RadioHistoryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_history_activity);
        setTitle(R.string.radio_history_title);

        // Copies the history, so adding the database rows below leaves AudioPlayer's own list
        // untouched.
        ArrayList<AudioPlayer.RadioHistorySongItem> songs = new ArrayList<>(AudioPlayer.getInstance(getApplicationContext()).getHistory());
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + RadioHistory.KEY_TABLE_NAME
                + " ORDER BY " + RadioHistory.KEY_PLAYED_TIME + " DESC");
        try {
            while (cursor.moveToNext()) {
                RadioHistory played = (RadioHistory) RadioHistory.LOADER.loadModel(cursor);
                // The table rows carry no album here, so these items hold null for it.
                songs.add(AudioPlayer.RadioHistorySongItem.make(played.mSongTitle, played.mArtistName, null));
            }
        } finally {
            // Closed even if loading a row throws.
            cursor.close();
        }

        ListView list = findViewById(R.id.radio_history_list);
        list.setEmptyView(findViewById(R.id.radio_history_empty));
        // Passing android.R.id.text1 lets ArrayAdapter fill that view inside the two-line layout
        // with toString; getView then overwrites it.
        list.setAdapter(new ArrayAdapter<AudioPlayer.RadioHistorySongItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, songs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses convertView; only the two texts are set here.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).song);
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).artist);
                return row;
            }
        });
    }
}
