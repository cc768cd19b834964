/*
 * RecyclerView adapter for a performer's or stage's event rows. createDataSet builds the
 * EventsDataSet from a list of event ids and loads participants only when the
 * associated-performers preference is on. The static bindEvent fills a tour_event_item row; it is
 * shared with TourEventsAdapter and writes the start as in "Sat, Jul 6 8:30 PM". A tap hands the
 * row's EventCellData to the listener.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The upcoming dates of a performer or stage screen: one row per event with its date and time,
 * title, stage and, when known, its participants. A tap goes to the OnEventSelectedListener.
 */
public class TourEventsRecyclerAdapter extends RecyclerView.Adapter<TourEventsRecyclerAdapter.ViewHolder> {

    public interface OnEventSelectedListener {
        void onEventSelected(EventCellData event);
    }

    public final Context mContext;
    public final EventsDataSet mData;
    public final OnEventSelectedListener mListener;

    public TourEventsRecyclerAdapter(Context context, EventsDataSet data, OnEventSelectedListener listener) {
        mContext = context;
        mData = data;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.eventCellData.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_event_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final EventCellData event = mData.eventCellData.get(position);
        // The map lookup gives null when participants were not loaded, and bindEvent then hides
        // the line.
        bindEvent(holder.itemView, event, mData.participantsMap.get(event.getEventId()));
        // The listener is replaced on every bind and captures this position's event, so recycled
        // holders report the right row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEventSelected(event);
            }
        });
    }

    /**
     * Fills a tour_event_item row. Participants are listed by name; without any the line is
     * hidden.
     */
    public static void bindEvent(View row, EventCellData event, List<Artist> participants) {
        ((TextView) row.findViewById(R.id.tour_event_date)).setText(
                new SimpleDateFormat("EEE, MMM d h:mm a", Locale.getDefault()).format(new Date(event.getStartTime() * 1000)));
        ((TextView) row.findViewById(R.id.tour_event_title)).setText(event.getEventTitle());
        ((TextView) row.findViewById(R.id.tour_event_venue)).setText(event.getStageName());

        TextView participantsView = row.findViewById(R.id.tour_event_participants);
        // A null participants list is treated the same as an empty one.
        List<String> names = new ArrayList<>();
        if (participants != null) {
            for (Artist artist : participants) {
                names.add(artist.getName());
            }
        }
        // Names are joined in participant order; two artists give "A, B", and no names give empty
        // text.
        participantsView.setText(TextUtils.join(", ", names));
        // Visibility is set both ways on every bind because recycled rows keep their last state.
        // GONE lets the row shrink.
        participantsView.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The rows of the given events in that order, with their participants when associated
     * performers are shown.
     */
    public static EventsDataSet createDataSet(List<Long> eventIds) {
        Database db = DatabaseFactory.getAppDatabase();
        EventsDataSet data = new EventsDataSet();
        // The ids are joined with commas for the query.
        data.eventCellData = ModelQueries.createEventCellDataFromEventIds(db, Utils.convertLongArrayListToString(eventIds));
        // The preference is read once per build; when it is off the map stays empty and no row
        // shows participants.
        if (PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {
            for (EventCellData cellData : data.eventCellData) {
                // This runs one participants query per event.
                data.participantsMap.put(cellData.getEventId(), Event.LOADER.getParticipants(db, cellData.getEventId()));
            }
        }
        return data;
    }

    /**
     * The holder keeps no view references; bindEvent looks each view up by id on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
