/*
 * Binds a list of Filter objects to rows showing each filter's name and, when it has one, a sample
 * image loaded by ImageLoader. Clicks go to the single listener set through
 * setOnItemClickListener. The listener gets the row's current adapter position, so the caller can
 * look the filter up in the same list. The list is held by reference, not copied, so changes to it
 * show only after the caller notifies the adapter.
 */
package com.bridania.master.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.camera.filters.Filter;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * The horizontal list of filters under the photo: each filter's sample image and name. A tap
 * reports the filter's position.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public final Context mContext;
    public final List<Filter> mFilters;
    /**
     * May stay null; clicks are then ignored.
     */
    public OnItemClickListener mOnItemClickListener;

    public FilterAdapter(Context context, List<Filter> filters) {
        mContext = context;
        mFilters = filters;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.filter_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, int position) {
        Filter filter = mFilters.get(position);
        holder.name.setText(filter.getName());
        // Clearing first keeps a recycled row from showing the previous filter's sample, and a
        // filter without a sample URL keeps the blank image.
        holder.sample.setImageDrawable(null);
        if (filter.getSampleImageUrl() != null) {
            ImageLoader.loadImage(mContext, filter.getSampleImageUrl(), holder.sample);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, so it follows inserts or moves made
                    // after binding. It can be NO_POSITION while the row is being removed.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mFilters == null ? 0 : mFilters.size();
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public final ImageView sample;
        public final TextView name;

        public FilterViewHolder(View itemView) {
            super(itemView);
            sample = (ImageView) itemView.findViewById(R.id.filter_sample_image);
            name = (TextView) itemView.findViewById(R.id.filter_name);
        }
    }
}
