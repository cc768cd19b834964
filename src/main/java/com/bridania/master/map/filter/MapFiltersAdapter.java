/*
 * Binds a list of MapPinCategoryFilter rows and sends every click, whether on the row or its check
 * box, to one OnClickFilterListener together with the row's check box. The adapter never changes a
 * filter's state itself: the listener flips the box and stores the state, and the next bind reads
 * it back through isEnabled. Friend rows load their picture with a placeholder, while other rows
 * take a tint from the filter's hex colour.
 */
package com.bridania.master.map.filter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * Rows of map filters: an icon tinted with the filter's colour, the name, and either a check box
 * or, for rows that open a sub-list (pin types, saved pins), an arrow. Clicks go to the listener,
 * which does the toggle.
 */
public class MapFiltersAdapter extends RecyclerView.Adapter<MapFiltersAdapter.MapFilterHolder> {

    /**
     * The list is used as passed in, so changes the caller makes to its filters show on the next
     * bind.
     */
    public List<MapPinCategoryFilter> mMapPinCategoryFilters;
    public OnClickFilterListener mOnClickFilterListener;

    public MapFiltersAdapter(List<MapPinCategoryFilter> mapPinCategoryFilters, OnClickFilterListener onClickFilterListener) {
        mMapPinCategoryFilters = mapPinCategoryFilters;
        mOnClickFilterListener = onClickFilterListener;
    }

    /**
     * Receives the clicked filter and the row's check box; the box is passed even on arrow rows,
     * where it is hidden.
     */
    public interface OnClickFilterListener {
        void onClick(MapPinCategoryFilter filter, CheckBox checkBox);
    }

    @Override
    public int getItemCount() {
        return mMapPinCategoryFilters.size();
    }

    @NonNull
    @Override
    public MapFilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_filter_item, parent, false);
        return new MapFilterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MapFilterHolder holder, int position) {
        final MapPinCategoryFilter filter = mMapPinCategoryFilters.get(position);

        holder.name.setText(filter.getName());

        // Friends show their profile picture as it is; category icons take the category colour.
        holder.iconImageView.clearColorFilter();
        if (filter.getEntityType() == MapPinCategoryFilter.FRIEND) {
            ImageLoader.loadImageWithPlaceholder(holder.iconImageView.getContext(), filter.getImageUrl(), holder.iconImageView, R.drawable.maps_friends_placeholder);
        } else {
            ImageLoader.loadImage(holder.iconImageView.getContext(), filter.getImageUrl(), holder.iconImageView);
            String colorHex = filter.getColor();
            if (colorHex != null && !colorHex.isEmpty()) {
                // Colours may come without "#": "00aa00" is read as "#00aa00". SRC_ATOP paints
                // that colour only over the icon's opaque pixels.
                if (!colorHex.startsWith("#")) {
                    colorHex = "#" + colorHex;
                }
                holder.iconImageView.setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Entity type 2 opens the saved pins instead of toggling
        if (filter.hasTypes() || filter.getEntityType() == MapPinCategoryFilter.SAVED_PIN) {
            holder.checkBox.setVisibility(View.GONE);
            holder.arrowImageView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowImageView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // The box is set from the stored state on every bind, since a recycled holder may
            // still carry another row's check.
            holder.checkBox.setChecked(filter.isEnabled());
        }

        // Only the last row has no divider; with 3 filters, position 2 hides it.
        holder.horizontalDivider.setVisibility(position == mMapPinCategoryFilters.size() - 1 ? View.GONE : View.VISIBLE);

        // The check box has already flipped itself; it is flipped back so the listener does the
        // one toggle, the same as for a click on the row.
        holder.checkBox.setOnClickListener(view -> {
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            mOnClickFilterListener.onClick(filter, holder.checkBox);
        });

        // Both listeners are set anew on every bind so that they capture this position's filter
        // rather than one from an earlier use of the holder.
        holder.itemView.setOnClickListener(view -> mOnClickFilterListener.onClick(filter, holder.checkBox));
    }

    public static class MapFilterHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView iconImageView;
        public ImageView arrowImageView;
        public CheckBox checkBox;
        public View horizontalDivider;

        public MapFilterHolder(View view) {
            super(view);

            name = view.findViewById(R.id.name);
            iconImageView = view.findViewById(R.id.icon);
            arrowImageView = view.findViewById(R.id.arrow);
            checkBox = view.findViewById(R.id.check_box);
            horizontalDivider = view.findViewById(R.id.horizontal_divider);
        }
    }
}
