/*
 * Shows the now-and-next footer: an auto-scrolling pager of current and upcoming events, plus a
 * text view for "nothing on" or "festival over". The adapter and its loader are created once, when
 * the view is created. Each resume refreshes stale data, then sets pager and text visibility from
 * the adapter's emptiness and the festival time against the festival start and end. Paging stops
 * on pause. Tapping any page opens NowAndNextActivity.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.NowAndNextUtils;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.AutoScrollViewPager;
import com.bridania.master.view.FestTextView;

public class FestNowAndNextFooterFragment extends Fragment {

    public static final String simpleClassName = FestNowAndNextFooterFragment.class.getSimpleName();

    //Views
    public FestTextView finishedTextView;
    public AutoScrollViewPager autoScrollViewPager;
    public FestNowAndNextFooterAdapter mAdapter;

    public FestNowAndNextFooterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.now_and_next_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Building the adapter creates the loader, which queries the database at once.
        this.mAdapter = getAdapter();

        finishedTextView = view.findViewById(R.id.now_and_next_finished_text);
        autoScrollViewPager = view.findViewById(R.id.now_and_next_view_pager);
        // The paging interval comes from an integer resource.
        autoScrollViewPager.setPagingInterval(getResources().getInteger(R.integer.AP_NOW_AND_NEXT_SPEED));
        autoScrollViewPager.setAdapter(mAdapter);


    }

    public FestNowAndNextFooterAdapter getAdapter() {
        // One listener serves every page and ignores which event was tapped.
        return new FestNowAndNextFooterAdapter(new FestNowAndNextFooterDataLoader(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), NowAndNextActivity.class));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paging stops while the fragment is paused; onResume restarts it through setupNowAndNext
        // when there is something to show.
        autoScrollViewPager.stopPaging();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh first, so the emptiness checks below see current data.
        mAdapter.refreshDataIfNeeded();
        setupNowAndNext();
        setupNowAndNextInfoTextView();

    }

    public void setupNowAndNext() {


        // Hide and stop the pager when there are no events or the festival has not started.
        if (mAdapter.isEmpty() || NowAndNextUtils.isCurrentTimePreFestival()) {
            autoScrollViewPager.setVisibility(View.GONE);
            autoScrollViewPager.stopPaging();
        } else {
            autoScrollViewPager.setVisibility(View.VISIBLE);
            autoScrollViewPager.startPaging();
        }


    }

    public void setupNowAndNextInfoTextView() {
        long currentFestivalDatetime = TimeUtils.getCurrentUserTimeAsFestivalTime();
        try {
            // An IllegalStateException from this lookup is handled below by hiding the text.
            long festivalEnd = ModelQueries.getFestEnd(DatabaseFactory.getAppDatabase());

            // During the festival with no events, show "no shows". After the end, show "finished".
            // Otherwise hide the text, which covers before the festival and having events.
            if (mAdapter.isEmpty() && !NowAndNextUtils.isCurrentTimePreFestival() && currentFestivalDatetime < festivalEnd) {
                setNothingHappeningText();
                finishedTextView.setVisibility(View.VISIBLE);

            } else if (currentFestivalDatetime >= festivalEnd && !NowAndNextUtils.isCurrentTimePreFestival()) {
                // Reached once the festival time is at or past the festival end and the festival
                // is not in its pre-start period.
                setFinishedText();
                finishedTextView.setVisibility(View.VISIBLE);
            } else {
                finishedTextView.setVisibility(View.GONE);
            }
        }catch (IllegalStateException exception){
            finishedTextView.setVisibility(View.GONE);
        }
    }

    public void setFinishedText() {
        String finishedString = getString(R.string.now_playing_fest_over);
        // An empty resource leaves the previous text in place, though the caller still makes the
        // view visible.
        if (finishedString == null || finishedString.isEmpty()) {
            return;

        }
        finishedTextView.setText(finishedString);
    }

    public void setNothingHappeningText() {
        String nothingHappeningParam = getString(R.string.now_playing_no_shows);

        // Same empty-string guard as setFinishedText.
        if (nothingHappeningParam == null || nothingHappeningParam.isEmpty()) {
            return;

        }

        finishedTextView.setText(nothingHappeningParam);
    }


}
