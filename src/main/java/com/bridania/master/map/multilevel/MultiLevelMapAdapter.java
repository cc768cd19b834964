/*
 * Fills a RecyclerView with one row per Map, in list order, and marks one row as the selected map
 * with an icon and bold text. A tap on a row passes that map's id to the listener supplied at
 * construction. The adapter never changes its own selection; a new selection shows only when a new
 * adapter is built or the field is changed and the rows are rebound.
 */
package com.bridania.master.map.multilevel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.model.Map;
import com.bridania.master.util.ContextHelper;

import java.util.List;

/**
 * Adapter class that populates maps in RecyclerView based on the order of the list
 */
public class MultiLevelMapAdapter extends RecyclerView.Adapter<MultiLevelMapAdapter.MapItemHolder> {

    /**
     * Id of the highlighted map; 0 means none was chosen, and then the row at position 0 is
     * highlighted instead.
     */
    public long mSelectedMapId;
    public List<Map> mMapList;
    public OnClickMapListener mOnClickMapListener;

    public MultiLevelMapAdapter(long selectedMapId, List<Map> mapList, OnClickMapListener onClickMapListener) {
        this.mSelectedMapId = selectedMapId;
        this.mMapList = mapList;
        this.mOnClickMapListener = onClickMapListener;
    }

    @Override
    public int getItemCount() {
        return mMapList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MapItemHolder holder, int position) {
        // Resources are read from the application context rather than the row's view.
        Context context = ContextHelper.getApplicationContext();
        Map map = mMapList.get(position);

        holder.name.setText(map.getDisplayName());
        holder.name.setTextColor(context.getResources().getColor(R.color.main_fest_color));

        // With mSelectedMapId 12, only the row whose map id is 12 is marked. The zero check keeps
        // a map whose id is 0 from matching when nothing is selected.
        if (mSelectedMapId != 0 && mSelectedMapId == map.getId()) {
            holder.selectedIc.setVisibility(View.VISIBLE);
            holder.name.setTypeface(null, Typeface.BOLD);
        } else if (mSelectedMapId == 0L && position == 0){
            holder.selectedIc.setVisibility(View.VISIBLE);
            holder.name.setTypeface(null, Typeface.BOLD);
        } else {
            holder.selectedIc.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(view -> {
            // Reports the tapped map's id only; the listener decides what happens next.
            mOnClickMapListener.onMapClicked(map.getId());
        });

    }

    @NonNull
    @Override
    public MapItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.multilevel_item, parent, false);

        return new MapItemHolder(view);
    }

    public interface OnClickMapListener {
        void onMapClicked(long mapId);
    }

    public static class MapItemHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView selectedIc;

        public MapItemHolder(View v) {
            super(v);
            // Views are looked up once per holder and reused on every later bind.
            name = v.findViewById(R.id.name);
            selectedIc = v.findViewById(R.id.multi_level_map_ic);
        }

    }

}
