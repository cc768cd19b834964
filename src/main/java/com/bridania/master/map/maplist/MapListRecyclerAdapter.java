/*
 * Binds a list of Map models to rows that show each map's display name and a rounded image, and
 * passes row taps to an OnClickMapListener. The list reference is kept as given and only read.
 * ViewHolder looks up the title and image views once per inflated map_list_item row, and
 * onBindViewHolder reuses them.
 */
package com.bridania.master.map.maplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.model.Map;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class MapListRecyclerAdapter extends RecyclerView.Adapter<MapListRecyclerAdapter.ViewHolder> {

    public List<Map> mMaps;
    public Context mContext;
    public OnClickMapListener mOnClickMapListener;


    public MapListRecyclerAdapter(Context context, List<Map> maps, OnClickMapListener listener) {

        mContext = context;
        mMaps = maps;
        mOnClickMapListener = listener;
    }

    /**
     * Receives the Map of the tapped row; MapListFragment uses it to log the choice and open the
     * map.
     */
    public interface OnClickMapListener {

        void onClickMap(Map map);
    }

    @Override
    public int getItemCount() {

        // The list must not be null, because size is called on it directly.
        return mMaps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.title.setText(mMaps.get(position).getDisplayName());
        // The placeholder drawable fills the image view when the map has no image to show.
        ImageLoader.loadRoundedFitImageWithPlaceholder(mContext, mMaps.get(position).getImageUrl(), holder.mapImage, R.drawable.map_list_placeholder, 25);
        // A fresh listener is set on every bind and captures that bind's position. It therefore
        // resolves to the right map as long as the list is not changed after binding.
        holder.itemView.setOnClickListener(view -> {

            mOnClickMapListener.onClickMap(mMaps.get(position));
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView mapImage;

        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.map_title_text);
            mapImage = view.findViewById(R.id.map_image);
        }
    }


}
