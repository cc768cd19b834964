/*
 * Builds the list afresh on every resume. The footer loader's events are reduced to unique ids,
 * turned back into cell data with one database query, and handed to a new adapter on the list
 * view. A separate empty view shows when nothing is on.
 */
package com.bridania.master.discover.nowandnext;

import android.os.Bundle;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The events on now or starting within the now & next window (festival time), as the footer
 * strip shows them, in a list; a row opens its event.
 */
public class NowAndNextActivity extends BaseActivity {

    public EventsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.now_and_next_activity);
        setTitle(R.string.now_and_next_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        List<Long> eventIds = new ArrayList<>();
        // A new loader is made on each resume and its list is read at once, so the rows match the
        // moment the screen comes back.
        for (Event event : new FestNowAndNextFooterDataLoader().mEventList) {
            // Drops repeats while keeping first-seen order, so an event listed twice gets one row;
            // e.g. events 7, 9, 7 give ids 7, 9.
            if (!eventIds.contains(event.getId())) {
                eventIds.add(event.getId());
            }
        }
        EventsDataSet dataSet = new EventsDataSet();
        // The ids go in as one joined string, the form the query helper takes.
        dataSet.eventCellData = ModelQueries.createEventCellDataFromEventIds(DatabaseFactory.getAppDatabase(),
                Utils.convertLongArrayListToString(eventIds));
        mAdapter = new EventsAdapter(dataSet);

        ListView listView = findViewById(R.id.now_and_next_list);
        listView.setEmptyView(findViewById(R.id.now_and_next_empty));
        listView.setAdapter(mAdapter);
    }
}
