/*
 * Shows an event's title, date and stored reviews, newest first, and has a control that asks the
 * host activity to open the review writer. Once the view is created, the fragment restores the
 * event from its arguments if needed and starts an EventReviewFetcher. When the fetch finishes, it
 * requests a data set keyed "EVENT" plus the event id, passing itself as the DataSetLoader; its
 * load method reads the reviews from the database. onReady drops reviews whose text is empty or
 * "null" and binds the rest to the list, and onResume rebinds the last loaded set. The host
 * activity must implement Callback.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.profile.ReviewsAdapter;
import com.bridania.master.profile.ReviewsDataSet;
import com.bridania.master.util.Utils;

import java.util.Collections;
import java.util.Comparator;

public class EventReviewFragment extends BaseFragment implements DataSet.DataSetLoader {

	public static final String TEST_EVENT_ID = "13180";
	public static final int REQUEST_REVIEW = 1;


	/**
	 * Assigned in onViewCreated; onReady uses it, so binding must come after the view exists.
	 */
	public ListView listView;

	/**
	 * Taken from the host activity in onAttach.
	 */
	public Callback callback;
	/**
	 * Set by newInstance, or read back from the arguments in onViewCreated after re-creation.
	 */
	public Event event;

	public ReviewsAdapter adapter;
	/**
	 * The set most recently built by load, which onResume binds again.
	 */
	public ReviewsDataSet reviewsDataSet;

    /**
     * Implemented by the host activity, which receives the event and its id when the write-review
     * area is tapped.
     */
    public interface Callback{
        void onClickWriteReview(Event event, long eventId);

	}

    /**
     * The event is set on the instance and kept in the arguments Bundle, from which it is restored
     * if the system re-creates the fragment.
     */
    public static EventReviewFragment newInstance(Event event) {
        EventReviewFragment fragment = new EventReviewFragment();

        if (event == null)
            throw new NullPointerException("You must provide a non null event to initialize the EventReviewFragment");

        Bundle args = new Bundle();

        fragment.setEvent(event);
        args.putParcelable("event", event);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Removes reviews in place when their text is empty or exactly "null". After a removal, i is
     * stepped back so the element that shifted into slot i is checked too; for ["a", "", "b"],
     * removing at 1 makes "b" index 1, and it is checked next.
     */
    public void filterReviews(ReviewsDataSet rds){

        for(int i=0;i<rds.reviewList.size();i++){

            String reviewText = rds.reviewList.get(i).getReviewText();

            if(reviewText.length() < 1 || "null".equals(reviewText)){

                rds.reviewList.remove(i);
                i--;
            }
        }




    }



	@Override
	public DataSet load() {
        ReviewsDataSet results = new ReviewsDataSet();

        // Requires event to be set, which onViewCreated guarantees before the fetch that leads
        // here.
        results.reviewList = ModelQueries.getReviewsByEvent(DatabaseFactory.getAppDatabase(), event.getId());

        // Newest reviews first
        Collections.sort(results.reviewList, new Comparator<ReviewModel>() {
            @Override
            public int compare(ReviewModel rm1, ReviewModel rm2) {
                // The timestamps are compared directly, so any distance between them sorts
                // correctly.
                return Long.compare(rm2.getReviewDateTime(), rm1.getReviewDateTime());
            }
        });

        reviewsDataSet = results;

        return results;
	}

	@Override
	public DataSet reload(DataSet cachedDataSet) {

		// A cached set is handed back unchanged, without reading the database again.
		if(cachedDataSet == null){
			return null;
		}else{

			return cachedDataSet;
		}
	}

	@Override
	public void process(DataSet dataSet, Object param) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity is expected to implement Callback.
		callback = castActivity(Callback.class);
	}

	@Override
	public void onClick(View v) {
		// This is the only id registered in onViewCreated; clicks on other views go to the base
		// class.
		if(v.getId() == R.id.event_review_write_review_container) {
            callback.onClickWriteReview(event, event.getId());
		} else {
			super.onClick(v);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.profile_event_review_activity, container, false);
	}

	@Override
	public void onReady(DataSet dataSet) {
		// Without an attached activity the view cannot be bound, so the data is ignored.
		if( getActivity() == null ) {
			return;
		}

		ReviewsDataSet data = (ReviewsDataSet) dataSet;

		// A null or empty set leaves the list's current adapter in place.
		if (data != null && !data.reviewList.isEmpty()){



            for(int i=0;i<data.reviewList.size();i++){

                // This matches more than filterReviews does: TextUtils.isEmpty also catches null
                // text, and "null" is matched ignoring case, so "NULL" is removed here but not
                // there.
                if(TextUtils.isEmpty(data.reviewList.get(i).getReviewText())){

                    data.reviewList.remove(i);
                    i--;
                }
                else if(data.reviewList.get(i).getReviewText().equalsIgnoreCase("null")){

                    data.reviewList.remove(i);
                    i--;

                }




            }

			adapter = new ReviewsAdapter(data);
			listView.setAdapter(adapter);

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebinds without a new fetch. Filtering edits the list in place, so a second pass removes
		// nothing more.
		if(reviewsDataSet != null) {
			onReady(reviewsDataSet);
		}
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		if (event == null) {
			// Needed after the system re-creates the fragment, since only the arguments Bundle
			// survives.
			event = getArguments().getParcelable("event");
		}

		listView = (ListView) v.findViewById(R.id.event_review_list_view);
		((TextView) v.findViewById(R.id.event_review_name)).setText(event.getTitle());
		((TextView) v.findViewById(R.id.event_review_date)).setText(Utils.getNewsDate(event.getStart()));
		// Routes taps on the write-review area to onClick.
		registerForClickListener(new int[] {R.id.event_review_write_review_container});

		// A fetch runs each time the view is created. Its callback fires even when the download
		// fails, so the reviews already stored are still shown.
		Utils.executeSafely(new EventReviewFetcher(new EventReviewFetcher.EventReviewCallback() {
            @Override
            public void finished() {

                // For event id 42 the key is "EVENT42".
                ModelCore.getCore().requestDataSet(new StringBuilder("EVENT").append(event.getId()).toString(), EventReviewFragment.this);

            }
        }), new Long[] {event.getId()});
	}

    public void setEvent(Event event) {
        this.event = event;
    }
}
