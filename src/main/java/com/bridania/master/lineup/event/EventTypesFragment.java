/*
 * Lists event types that have at least one event, sorted by name ignoring case, and opens
 * EventTypeListActivity for the tapped type. onViewCreated builds an EventTypeFilteringManager
 * from the arguments' id array and filter type, then requests a data set from ModelCore with this
 * fragment as loader. load chooses a query based on the manager and keeps the sorted models in the
 * eventTypes field instead of returning them. onReady builds its adapter from that field, so load
 * must have run first.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.EventType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class EventTypesFragment extends BaseListFragment implements DataSet.DataSetLoader {

	/**
	 * Filled by load; reload treats null as "not yet loaded".
	 */
	public ArrayList<EventType> eventTypes;
	/**
	 * Created in onViewCreated before the data set is requested, and load reads it.
	 */
	public EventTypeFilteringManager mEventTypeFilterManager;

	public static EventTypesFragment newInstance() {
		EventTypesFragment fragment = new EventTypesFragment();

		return fragment;
	}

	@Override
	public DataSet load() {
		Database db = DatabaseFactory.getAppDatabase();

		List<Long> list;

		// With no filter, all types are read; otherwise the manager's id list string goes to the
		// including or excluding query, chosen by isIncluding.
		if(!mEventTypeFilterManager.isFiltering()) {
			list = ModelQueries.getAllEventTypes(db);
		} else {
			if(mEventTypeFilterManager.isIncluding()) {
				list = ModelQueries.getAllEventTypesWithEventTypes(db, mEventTypeFilterManager.getIdListString());
			} else {
				list = ModelQueries.getAllEventTypesNotWithEventTypes(db, mEventTypeFilterManager.getIdListString());
			}
		}

		ModelCore modelCore = ModelCore.getCore();
		ArrayList<EventType> models = new ArrayList<EventType>();

		for (Long eventTypeId : list) {

			// Only add event types that have at least one event
			ArrayList<Long> events = ModelQueries.getAllEventsWithEventType(db, eventTypeId);

			// Types with no events are skipped. A type whose model lookup throws is logged and
			// skipped, so one bad type does not stop the rest.
			if(events.size() > 0) {
				try{
					EventType model = (EventType) modelCore.requestModel(Model.ModelType.EVENT_TYPE, eventTypeId);

					models.add(model);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

		}

		eventTypes = models;

		Collections.sort(eventTypes, new Comparator<EventType>() {

			@Override
			public int compare(EventType lhs, EventType rhs) {
				// Lowercasing with Locale.US keeps the order the same on every device locale;
				// "apple" sorts before "Banana".
				return lhs.getName().toLowerCase(Locale.US).compareTo(rhs.getName().toLowerCase(Locale.US));

			}
		});

		// The sorted list reaches onReady through the eventTypes field, not through this return
		// value.
		return null;
	}

	@Override
	public DataSet reload(DataSet cachedDataSet) {
		// Loads only if no earlier load has filled eventTypes.
		if(eventTypes == null)
			load();

		return null;
	}

	@Override
	public void process(DataSet dataSet, Object param) {


	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);



	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.event_types_fragment, container, false);

    	return view;
	}

	@Override
	public void onListItemClick(ListView listview, View v, int position, long id) {
		super.onListItemClick(listview, v, position, id);

		// The row id from the list is passed as the event type id for the new screen.
		startActivity(EventTypeListActivity.createIntent(getActivity(), id));



	}

	@Override
	public void onReady(DataSet dataSet) {
		// If the list view cannot be obtained, the error is logged and no adapter is set.
		try {


			EventTypesAdapter adapter = new EventTypesAdapter(eventTypes);

			getListView().setAdapter(adapter);



		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();



	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);



		// Without arguments (the no-argument newInstance, a main-screen tab) nothing is filtered.
		// newInstance(long[]) never sets "event_filter_type".
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		// Both values are null when their keys are absent, as with the no-argument newInstance.
		long[] ids = args.getLongArray("event_type_filter_ids");
		String type = args.getString("event_filter_type");

		mEventTypeFilterManager = new EventTypeFilteringManager(ids, type);

		setEventTypeFilterManager(mEventTypeFilterManager);

		// The data set key is the class's simple name.
		ModelCore.getCore().requestDataSet(EventTypesFragment.class.getSimpleName(), this);
	}

	public void setEventTypeFilterManager(EventTypeFilteringManager eventTypeFilterManager) {
		mEventTypeFilterManager = eventTypeFilterManager;
	}

	public static EventTypesFragment newInstance(long[] eventTypeFilterIds) {
		EventTypesFragment fragment = new EventTypesFragment();
		Bundle args = new Bundle();
		// Only the ids are stored, so the filter type read in onViewCreated is null.
		args.putLongArray("event_type_filter_ids", eventTypeFilterIds);
		fragment.setArguments(args);
		return fragment;
	}


}
