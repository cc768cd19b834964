/*
 * Feeds a ViewPager with one page per event in the data loader's list, inflating a layout for each
 * page and filling in the title, the stage name, a countdown and a starting or ending label. The
 * loader owns the list: refreshDataIfNeeded swaps in a freshly loaded list only when the loader
 * reports its data stale, then notifies the pager. Because getItemPosition always answers
 * POSITION_NONE, each notification makes the pager rebuild every page. Each page carries its event
 * id as a tag and shares one click listener.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.Utils;

import java.util.List;
import java.util.Locale;

public class FestNowAndNextFooterAdapter extends PagerAdapter {

    public FestNowAndNextFooterDataLoader mDataLoader;
    public View.OnClickListener onItemClickListener;

    public FestNowAndNextFooterAdapter(FestNowAndNextFooterDataLoader dataLoader, View.OnClickListener onItemClickListener) {
        mDataLoader = dataLoader;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the page view itself as its key, so removing the key removes the
        // page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (mDataLoader != null) {
            // The count reads the loader's current list, so it changes as soon as
            // refreshDataIfNeeded replaces that list.
            return mDataLoader.mEventList.size();
        }
        return -1;
    }


    public Event getEvent(int pos) {
        List<Event> mEventList = mDataLoader.mEventList;

        // A position past the end gives null instead of throwing; pos must not be negative.
        if (pos < mEventList.size()) {
            return mEventList.get(pos);
        }
        return null;
    }


    public boolean isEmpty() {
        // With a loader set, this is true exactly when the loaded list has no events.
        return getCount() == 0;
    }

    public void refreshDataIfNeeded() {
        // Needs a loader; the list is replaced, not edited in place.
        if (!mDataLoader.isDataCurrent()) {
            mDataLoader.mEventList = mDataLoader.loadData();
            // Notifying after the swap makes the pager read the new count and, through
            // POSITION_NONE, recreate all pages.
            notifyDataSetChanged();
        }
    }

    @Override
    public View instantiateItem(ViewGroup container, int pos) {
        Context context = container.getContext();

        //inflating view
        View v = LayoutInflater.from(context).inflate(R.layout.discover_event_item, container, false);

        //finding the item's text views
        TextView titleTextView = v.findViewById(R.id.discover_event_title);
        TextView startingTimeTextView = v.findViewById(R.id.discover_starting_time);
        TextView startingTextView = v.findViewById(R.id.discover_starting_text);
        TextView eventStageTextView = v.findViewById(R.id.discover_event_stage);

        String timeUntilStart;

        Event e = getEvent(pos);

        // An event already under way counts down to its end. For example, start 100, now 150 and
        // end 200 gives the time until 200 with the ending label.
        if (e.getStart() < mDataLoader.getCurrentFestivalTime()) {
            timeUntilStart = Utils.getPreciseTimeUntil(e.getEnd());
            startingTextView.setText(context.getResources().getString(R.string.discover_ending));
        } else {
            timeUntilStart = Utils.getPreciseTimeUntil(e.getStart());
            // When the countdown to the start comes back null, the page falls back to the end time
            // and the ending label.
            if (timeUntilStart == null) {
                timeUntilStart = Utils.getPreciseTimeUntil(e.getEnd());
                startingTextView.setText(context.getResources().getString(R.string.discover_ending));
            } else {
                startingTextView.setText(context.getResources().getString(R.string.discover_starting));
            }

        }

        // The title is set before the stage lookup, so a failing stage query still leaves the
        // title and countdown on the page.
        try {
            titleTextView.setText(e.getTitle());
            eventStageTextView.setText(
                    "" + ModelQueries.getStageNameById(DatabaseFactory.getAppDatabase(), e.getStageId()).toUpperCase(Locale.getDefault())
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        startingTimeTextView.setText(timeUntilStart);

        // The tag holds the event id as a string.
        v.setTag("" + e.getId());
        v.setOnClickListener(onItemClickListener);

        // The page must be added to the container before it is returned as its own key.
        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone forces a full rebuild with the new list on each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

}
