/*
 * Binds parking filter rows for the shared map-filters list, reusing the holder and listener from
 * MapFiltersAdapter. Each row gets its name, an icon chosen by filter id, either a checkbox or an
 * arrow, and click handlers. The handlers pass the filter and its checkbox to the listener
 * supplied by the creating screen, which does the actual toggling.
 */
package com.bridania.master.map.parking;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import androidx.annotation.NonNull;

import com.bridania.master.R;
import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class ParkingFiltersAdapter extends MapFiltersAdapter {

    public ParkingFiltersAdapter(List<MapPinCategoryFilter> mapPinCategoryFilters, OnClickFilterListener onClickFilterListener) {
        super(mapPinCategoryFilters, onClickFilterListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MapFilterHolder holder, int position) {
        final MapPinCategoryFilter filter = mMapPinCategoryFilters.get(position);

        holder.name.setText(filter.getName());
        // Ids 1, 2 and 3 use bundled drawables. Every other id loads its image from the filter's
        // URL, shows parking_full until that load finishes, and may be tinted.
        if (filter.getId() == 1) {
            holder.iconImageView.setImageResource(R.drawable.parking_open_filter);
        } else if (filter.getId() == 2) {
            holder.iconImageView.setImageResource(R.drawable.parking_closed_filter);
        } else if (filter.getId() == 3) {
            holder.iconImageView.setImageResource(R.drawable.parking_full_filter);
        } else {
            ImageLoader.loadImageWithPlaceholder(holder.iconImageView.getContext(), filter.getImageUrl(), holder.iconImageView, R.drawable.parking_full);
            String colorHex = filter.getColor();
            if (colorHex != null && !colorHex.isEmpty()) {
                // Color.parseColor needs a leading '#', so a value such as "FF8800" becomes
                // "#FF8800". A string it cannot parse still throws IllegalArgumentException.
                if (!colorHex.startsWith("#")) {
                    colorHex = "#"+ colorHex;
                }

                // SRC_ATOP paints the color over the loaded image's visible pixels only, so the
                // icon keeps its shape and takes the filter's color.
                holder.iconImageView.setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Entity type 2 opens a sub-list instead of toggling
        if (filter.hasTypes() || filter.getEntityType() == 2) {
            holder.checkBox.setVisibility(View.GONE);
            holder.arrowImageView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowImageView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(filter.isEnabled());
        }

        // Only the row at the last position hides its divider.
        if (position == mMapPinCategoryFilters.size() - 1)
            holder.horizontalDivider.setVisibility(View.GONE);

        // A CheckBox flips its own state before running its click listener, so flipping it back
        // here leaves it unchanged. The fragment's listener then toggles it once, which matches
        // what a tap on the row does.
        holder.checkBox.setOnClickListener(view -> {
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            mOnClickFilterListener.onClick(filter, holder.checkBox);
        });

        holder.itemView.setOnClickListener(view -> {
            mOnClickFilterListener.onClick(filter, holder.checkBox);
        });
    }
}
