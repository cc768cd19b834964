/*
 * Lays out one day of events by hand inside a FrameLayout, giving every block an absolute position
 * through its margins. onCreate reads the slot length and adds one tab per day, in the order of
 * mDays, so a tab's position is the index of its day. Every day switch makes showDay clear the
 * grid and rebuild it from the app database. Each event block keeps its Event as the view tag, and
 * the click and long-press handlers read it from there.
 */
package com.bridania.master.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * The schedule of one festival day as a grid: a column per stage with the stage name on top, time
 * running down from the day's start, one row per slot of the given minutes, and each event a block
 * from its start to its end. Events on the user's schedule are marked. The tabs pick the day; a
 * block opens its event, and a long press puts the event on the user's schedule or takes it off.
 */
public class GridViewActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * When the extra is missing, onCreate falls back to 10 minutes per row.
     */
    public static final String EXTRA_SLOT_MINUTES = "slot_minutes";
    public static final int ROW_HEIGHT_DP = 24;
    public static final int COLUMN_WIDTH_DP = 120;

    /**
     * This is the divisor in showDay's row arithmetic, so it must be positive.
     */
    public int mSlotMinutes;
    public List<ScheduleDay> mDays;
    public TabLayout mDayTabs;
    public FrameLayout mGrid;

    /**
     * The grid with rows of slotMinutes each.
     */
    public static Intent createIntent(Activity activity, int slotMinutes) {
        Intent intent = new Intent(activity, GridViewActivity.class);
        intent.putExtra(EXTRA_SLOT_MINUTES, slotMinutes);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_view_activity);
        setTitle(R.string.grid_view_title);
        // The minutes per row come from the extra, with 10 when the intent carries none.
        mSlotMinutes = getIntent().getIntExtra(EXTRA_SLOT_MINUTES, 10);
        mDayTabs = findViewById(R.id.grid_day_tabs);
        mGrid = findViewById(R.id.grid_container);

        // These are only the days that have events; the same list, in the same order, backs the
        // tabs.
        mDays = ScheduleDay.getDaysWithEvents();
        for (ScheduleDay day : mDays) {
            mDayTabs.addTab(mDayTabs.newTab().setText(day.getName()));
        }
        // The listener is attached after the tabs are added. The automatic selection of the first
        // tab therefore fires no callback, and the first day is shown by hand further down.
        mDayTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showDay(mDays.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // With no days there are no tabs, and the grid stays empty.
        if (!mDays.isEmpty()) {
            showDay(mDays.get(0));
        }
    }

    public void showDay(ScheduleDay day) {
        // Blocks are placed at absolute margins, so the previous day's views must go before the
        // new day is laid out.
        mGrid.removeAllViews();
        Database db = DatabaseFactory.getAppDatabase();
        int rowHeight = Utils.getPixelsForDp(getResources(), ROW_HEIGHT_DP);
        int columnWidth = Utils.getPixelsForDp(getResources(), COLUMN_WIDTH_DP);

        // The column only advances for stages that have events on this day, so empty stages leave
        // no gap.
        int column = 0;
        for (long stageId : ModelQueries.getAllStages(db)) {
            List<Long> eventIds = ModelQueries.getEventsByStageAndTime(db, stageId, day.getStart(), day.getEnd());
            if (eventIds.isEmpty()) {
                continue;
            }
            // The stage name takes the first row at top 0. Event blocks are offset by one
            // rowHeight below it.
            addBlock(ModelQueries.getStageNameById(db, stageId), column * columnWidth, 0, columnWidth, rowHeight);
            for (long eventId : eventIds) {
                Event event;
                try {
                    // An event that cannot be loaded is skipped, and the rest of the stage still
                    // draws.
                    event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
                } catch (Exception e) {
                    continue;
                }
                // Take a start 1800 after the day's start, with 10 slot minutes and a rowHeight of
                // 24 pixels. That gives 1800/60*24/10 = 72, so the block begins three rows below
                // the stage-name row.
                int top = rowHeight + (int) ((event.getStart() - day.getStart()) / 60 * rowHeight / mSlotMinutes);
                // Each block is at least one row tall. A span of 300 gives 300/60*24/10 = 12
                // pixels, which is raised to 24.
                int height = (int) Math.max(rowHeight, (event.getEnd() - event.getStart()) / 60 * rowHeight / mSlotMinutes);
                TextView block = addBlock(event.getTitle(), column * columnWidth, top, columnWidth, height);
                block.setBackgroundResource(event.isScheduled() ? R.color.grid_event_scheduled : R.color.grid_event);
                // The Event travels on the view, so onClick and onLongClick need no lookup.
                block.setTag(event);
                block.setOnClickListener(this);
                block.setOnLongClickListener(this);
            }
            column++;
        }
    }

    /**
     * Adds a text view at the given pixel position and size inside the grid, and returns it so the
     * caller can style it and wire it up.
     */
    public TextView addBlock(String text, int left, int top, int width, int height) {
        TextView block = new TextView(this);
        block.setText(text);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        mGrid.addView(block, params);
        return block;
    }

    @Override
    public void onClick(View v) {
        Event event = (Event) v.getTag();
        // The app mode decides which detail screen opens. Both receive the event's artist id and
        // event id.
        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
            startActivity(TourEventDetailActivity.createEventIntent(this, event.getArtistId(), event.getId()));
        } else {
            startActivity(ArtistDetailActivity.createEventIntent(this, event.getArtistId(), event.getId()));
        }
    }

    /**
     * The change is sent with the next schedule sync, and shared with friends when the user
     * shares the schedule.
     */
    @Override
    public boolean onLongClick(View v) {
        Event event = (Event) v.getTag();
        // The schedule change is written first, then sent, and only then is the block recoloured
        // from the event's scheduled flag.
        new ScheduledEvent(event.getId()).toggleSchedule();
        ScheduleShareManager.triggerSchedulePush();
        v.setBackgroundResource(event.isScheduled() ? R.color.grid_event_scheduled : R.color.grid_event);
        return true;
    }
}
