/*
 * Turns a flat, mixed list into a sectioned RecyclerView. Each row's runtime type picks both its
 * view type and its layout. Binding fills either a header title or a pin's title, image and click
 * handler. Clicks leave the adapter only as a MapEntitySelected event on the default EventBus.
 */
package com.bridania.master.map.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.search.SearchResultItem;
import com.bridania.master.util.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Map search results under their category names: a String row is a category header, a
 * SearchResultItem row a pin. Choosing a pin posts MapEntitySelected for the map to focus it.
 */
public class MapSearchAdapter extends RecyclerView.Adapter<MapSearchAdapter.RowHolder> {

    private static final int HEADER = 0;
    private static final int RESULT = 1;

    /**
     * Held by reference to the caller's list, so later changes to it show only after a notify
     * call. Every element must be a String or a SearchResultItem, since anything else is bound as
     * a header and cast to String.
     */
    public List<Object> mRows;

    public MapSearchAdapter(List<Object> rows) {
        mRows = rows;
    }

    /**
     * Posted when a search result is chosen.
     */
    public static class MapEntitySelected {
        public SearchResultItem searchResultItem;

        public MapEntitySelected(SearchResultItem searchResultItem) {
            this.searchResultItem = searchResultItem;
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a SearchResultItem counts as a header, e.g. ["Food", item, item]
        // gives HEADER, RESULT, RESULT.
        return mRows.get(position) instanceof SearchResultItem ? RESULT : HEADER;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == RESULT ? R.layout.map_search_item : R.layout.map_search_header;
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        Object row = mRows.get(position);

        if (row instanceof SearchResultItem) {
            final SearchResultItem item = (SearchResultItem) row;
            holder.title.setText(item.getKey());
            ImageLoader.loadImage(holder.image.getContext(), item.getImage(), holder.image);
            // The listener is set on every bind, replacing the one left from the row this holder
            // showed before.
            holder.itemView.setOnClickListener(v -> EventBus.getDefault().post(new MapEntitySelected(item)));
        } else {
            holder.title.setText((String) row);
        }
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;

        public RowHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            // Looked up in both layouts, but only result rows use it, so header rows never touch
            // it.
            image = view.findViewById(R.id.image);
        }
    }
}
