/*
 * Lists the events on friends' shared schedules. Every onResume asks ModelCore for the data set
 * under TAG, with this activity as loader. load refreshes the friends' schedules, collects their
 * event ids without duplicates, queries the rows and sorts them by start time. onReady then puts a
 * new MyScheduleSharingAdapter on the list, and FriendEventClickListener handles taps.
 */
package com.bridania.master.lineup.schedule;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import app.splash.features.lineup.schedule.FriendEventClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The events the user's Facebook friends have on the schedules they share, by start time, each
 * with its likes and the friends going. The friends' schedules are fetched again on each visit
 * when that can be done, else the stored ones are shown. A row opens its event.
 */
public class MyScheduleSharingFriendActivity extends BaseActivity implements DataSet.DataSetLoader {

    /**
     * TAG is also the key of the data set requested from ModelCore.
     */
    public static final String TAG = MyScheduleSharingFriendActivity.class.getSimpleName();

    public ListView mListView;
    public MyScheduleSharingAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_schedule_sharing_friend_activity);
        setTitle(R.string.my_schedule_sharing_title);
        mListView = findViewById(R.id.my_schedule_sharing_list);
        // The empty view shows while the adapter has no rows.
        mListView.setEmptyView(findViewById(R.id.my_schedule_sharing_empty));
        mListView.setOnItemClickListener(new FriendEventClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume requests the data again, and both load and reload fetch again.
        ModelCore.getCore().requestDataSet(TAG, this);
    }

    @Override
    public DataSet load() {
        FacebookShareUtil.refreshFriendsSchedules();

        List<String> eventIds = new ArrayList<>();
        for (FacebookSchedule schedule : FacebookShareUtil.getFriendsSchedules()) {
            for (String eventId : schedule.event_ids) {
                // Keeps the order in which ids are first seen. For friends with {1,2} and {2,3}
                // the list becomes 1,2,3, so an event several friends share shows once.
                if (!eventIds.contains(eventId)) {
                    eventIds.add(eventId);
                }
            }
        }
        EventsDataSet dataSet = new EventsDataSet();
        dataSet.eventCellData = ModelQueries.createEventCellDataFromEventIds(DatabaseFactory.getAppDatabase(), TextUtils.join(",", eventIds));
        // Sorting after the query makes the row order independent of the id order.
        // Collections.sort is stable, so events with the same start time keep their query order.
        Collections.sort(dataSet.eventCellData, new Comparator<EventCellData>() {
            @Override
            public int compare(EventCellData lhs, EventCellData rhs) {
                // Long.compare is used instead of subtracting the two times, so large differences
                // cannot overflow.
                return Long.compare(lhs.getStartTime(), rhs.getStartTime());
            }
        });
        return dataSet;
    }

    @Override
    public DataSet reload(DataSet cached) {
        // The cached set is ignored; the list is always rebuilt.
        return load();
    }

    @Override
    public void process(DataSet dataSet, Object args) {
    }

    @Override
    public void onReady(DataSet dataSet) {
        // The result can arrive after the activity has begun finishing, and then it is dropped.
        if (isFinishing()) {
            return;
        }
        // Each load gets a new adapter, which replaces the previous one.
        mAdapter = new MyScheduleSharingAdapter(this, ((EventsDataSet) dataSet).eventCellData, true);
        mListView.setAdapter(mAdapter);
    }
}
