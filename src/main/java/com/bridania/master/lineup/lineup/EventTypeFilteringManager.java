/*
 * Keeps the filter arguments exactly as given and answers per-type questions about them. Both
 * fields are final, and getEventTypeIds returns the same array, not a copy, so a change to its
 * contents changes the filter.
 */
package com.bridania.master.lineup.lineup;

import com.bridania.master.util.Utils;

/**
 * The event type filter a screen was opened with: the "event_type_filter_ids" and
 * "event_filter_type" arguments. With no ids nothing is filtered. Otherwise the filter type
 * "exclude" shows every type but the listed ones, and any other type (or none) shows only the
 * listed ones.
 */
public class EventTypeFilteringManager {

    /**
     * Inclusion never checks for this value: any filter type other than "exclude", null included,
     * means include.
     */
    public static final String FILTER_TYPE_INCLUDE = "include";
    public static final String FILTER_TYPE_EXCLUDE = "exclude";

    public final long[] mEventTypeIds;
    public final String mEventFilterType;

    public EventTypeFilteringManager(long[] eventTypeIds, String eventFilterType) {
        mEventTypeIds = eventTypeIds;
        mEventFilterType = eventFilterType;
    }

    public boolean isFiltering() {
        // A null array and an empty array both mean no filter.
        return mEventTypeIds != null && mEventTypeIds.length > 0;
    }

    /**
     * True unless the filter type is "exclude".
     */
    public boolean isIncluding() {
        // Calling equals on the constant means a null filter type gives true without a null check.
        return !FILTER_TYPE_EXCLUDE.equals(mEventFilterType);
    }

    /**
     * Whether events of the type are shown: always without a filter, otherwise when the type is
     * listed for an including filter or not listed for an excluding one.
     */
    public boolean isEventTypeIncluded(long eventTypeId) {
        if (!isFiltering()) {
            return true;
        }
        boolean listed = false;
        // A linear scan that stops at the first match; a duplicated id changes nothing.
        for (long id : mEventTypeIds) {
            if (id == eventTypeId) {
                listed = true;
                break;
            }
        }
        // For example, with ids {3,7} and "exclude", type 3 is listed, so listed is true and
        // isIncluding is false, giving false and hiding it. Type 5 gives false == false, so it is
        // shown.
        return isIncluding() == listed;
    }

    /**
     * The ids as "3,7" for the queries; "" without a filter.
     */
    public String getIdListString() {
        return isFiltering() ? Utils.convertLongArrayToString(mEventTypeIds) : "";
    }

    public long[] getEventTypeIds() {
        return mEventTypeIds;
    }

    public String getEventFilterType() {
        return mEventFilterType;
    }
}
