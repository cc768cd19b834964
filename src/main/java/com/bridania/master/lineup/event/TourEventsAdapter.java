/*
 * ListView adapter over the rows of an EventsDataSet. Rows are filled by
 * TourEventsRecyclerAdapter.bindEvent, so both adapters render an event the same way. The stage id
 * is looked up in ModelCore only when a row is tapped, not while binding.
 */
package com.bridania.master.lineup.event;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridania.master.R;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

/**
 * The rows of the tour schedule list, laid out as TourEventsRecyclerAdapter's. A tap reports the
 * event's venue (its stage) and the event to the OnEventClickListener. Item ids are event ids.
 */
public class TourEventsAdapter extends BaseAdapter {

    public interface OnEventClickListener {
        void onEventItemClicked(long venueId, long eventId);
    }

    public final EventsDataSet mData;
    public final OnEventClickListener mListener;

    public TourEventsAdapter(EventsDataSet data, OnEventClickListener listener) {
        mData = data;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mData.eventCellData.size();
    }

    @Override
    public EventCellData getItem(int position) {
        return mData.eventCellData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are event ids, so ListView callbacks receive the event id.
        return getItem(position).getEventId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_event_item, parent, false);
        }
        final EventCellData event = getItem(position);
        // The map lookup gives null when participants were not loaded, and bindEvent then hides
        // the participants line.
        TourEventsRecyclerAdapter.bindEvent(convertView, event, mData.participantsMap.get(event.getEventId()));
        // A new listener is set on every bind and replaces the one on a recycled row, so a tap
        // always reports that row's current event.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the event cannot be loaded, -1 is reported as the venue and the listener is
                // still called.
                long venueId = -1;
                try {
                    venueId = ((Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, event.getEventId())).getStageId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mListener.onEventItemClicked(venueId, event.getEventId());
            }
        });
        return convertView;
    }
}
