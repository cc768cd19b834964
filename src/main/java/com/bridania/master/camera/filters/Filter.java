/*
 * Builds camera filters from the app database. getAllFilters walks the Filters rows in
 * JsonArrayIndexColumn order and constructs a Filter for each one. Each constructor queries the
 * ImageOverlays rows that carry its FilterId, keeps only overlays whose blend mode is supported,
 * and sorts them. Filters with any unresolvable blend id are moved after the rest. A synthetic "no
 * filter" entry with id 0 is put first.
 */
package com.bridania.master.camera.filters;

import android.content.Context;
import android.database.Cursor;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import common.text.builder.util.MessageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Filter {
    public final String name;
    public final String description;
    public final long filterId;
    public final String sampleImageUrl;

    /**
     * Filled only by the cursor constructor and sorted there. getOverlays hands out this same list
     * rather than a copy made here.
     */
    public final List<Overlay> overlays = new ArrayList<>();

    /**
     * Kept so isNullFilter can look up the localized "no filter" string later.
     */
    public Context mContext;

    /**
     * Constructor used for the "no filter" item
     *
     * @param context Context
     */
    public Filter(Context context) {
        // The empty entry takes its name from resources and uses id 0, with no description or
        // sample image, and it has no overlays.
        mContext = context;
        name = mContext.getString(R.string.camera_no_filter);
        description = null;
        sampleImageUrl = null;
        filterId = 0;
    }

    /**
     * The filter cursor must already be positioned on a Filters row. It is read but not moved or
     * closed here, while the overlay cursor opened below is closed before returning.
     */
    public Filter(Context context, Cursor cursor, Database database) {
        mContext = context;
        name = cursor.getString(cursor.getColumnIndexOrThrow("FilterName"));
        description = cursor.getString(cursor.getColumnIndexOrThrow("FilterDescription"));
        sampleImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("FilterSampleImageUrl"));
        filterId = cursor.getInt(cursor.getColumnIndexOrThrow("FilterId"));

        // The selection is built as literal text with no bind arguments, for example
        // "FilterId=12".
        Cursor overlayCursor = database.query(
                "ImageOverlays",
                null,
                MessageBuilder.start("FilterId=").append(filterId).toString(),
                null,
                null,
                null,
                null);

        for (int i = 0; i < overlayCursor.getCount(); i++) {
            overlayCursor.moveToPosition(i);
            Overlay overlay = new ImageOverlay(overlayCursor);
            // Overlays whose blend mode is reported unsupported are dropped, so they never reach
            // getOverlays or getOverlayImageUrls.
            if (overlay.usesSupportedBlendMode()) {
                overlays.add(overlay);
            }
        }

        overlayCursor.close();

        // Uses Overlay's natural ordering, so the final order depends on its compareTo rather than
        // on the row order.
        Collections.sort(overlays);
    }

    public static List<Filter> getAllFilters(Context context) {
        List<Filter> filters = new ArrayList<>();
        // Filters reported by usesIllegalBlenders are kept in database order but are appended
        // after all the other filters.
        List<Filter> illegalBlenderFilters = new ArrayList<>();

        Database database = DatabaseFactory.getAppDatabase();
        Cursor filterCursor = database
                .query("Filters", null, null, null, null, null, "JsonArrayIndexColumn");

        for (int i = 0; i < filterCursor.getCount(); i++) {
            filterCursor.moveToPosition(i);

            Filter filter = new Filter(context, filterCursor, database);
            if (filter.usesIllegalBlenders()) {
                illegalBlenderFilters.add(filter);
            } else {
                filters.add(filter);
            }
        }

        filterCursor.close();

        List<Filter> allFilters = new ArrayList<>(filters);
        allFilters.addAll(illegalBlenderFilters);

        // Inserting at index 0 shifts every database filter down by one, so the "no filter" entry
        // is always first.
        allFilters.add(0, new Filter(context));

        return allFilters;
    }

    public String getDescription() {
        return description;
    }

    public long getFilterId() {
        return filterId;
    }

    public String getName() {
        return name;
    }

    public int getOverlayCount() {
        return overlays.size();
    }

    /**
     * Only ImageOverlay instances contribute, and null or empty URLs are skipped. With overlays
     * whose URLs are "a", "" and null, the result is just ["a"].
     */
    public List<String> getOverlayImageUrls() {
        List<String> imageUrls = new ArrayList<>();

        for (Overlay overlay : overlays) {
            if (overlay instanceof ImageOverlay) {
                String imageUrl = ((ImageOverlay) overlay).imageUrl;

                if (imageUrl != null && imageUrl.length() != 0) {
                    imageUrls.add(imageUrl);
                }
            }
        }

        return imageUrls;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public String getSampleImageUrl() {
        return sampleImageUrl;
    }

    /**
     * Decides by name rather than by filterId, so any filter whose name equals the localized "no
     * filter" text also returns true.
     */
    public boolean isNullFilter() {
        return mContext.getString(R.string.camera_no_filter).equals(this.name);
    }

    @Override
    public String toString() {
        return MessageBuilder.start("{")
                             .append(name)
                             .append(" [")
                             .append(overlays.size())
                             .append("]}")
                             .toString();
    }

    /**
     * Returns true as soon as one overlay id has no BlendMode match. A filter with no overlays
     * returns false.
     */
    public boolean usesIllegalBlenders() {
        for (Overlay overlay : overlays) {
            if (BlendMode.getBlendMode(overlay.mBlendModeId) == null) {
                return true;
            }
        }

        return false;
    }

}
