package app.splash.features.lineup.sorting;

import com.bridania.master.model.Event;

import java.util.Comparator;

public final class EventScheduleComparator implements Comparator {
    // Latest scheduled event first
    @Override
    public final int compare(Object first, Object second) {
        // The long difference is cast to int, so gaps beyond the int range can wrap and flip the
        // order.
        return (int)(((Event)second).scheduled() - ((Event)first).scheduled());
    }
}
