package app.splash.features.lineup.sorting;

import com.bridania.master.model.Event;

import java.util.Comparator;

public final class EventScheduleComparator implements Comparator {
    // Latest scheduled event first
    @Override
    public final int compare(Object first, Object second) {
        // The long values are compared directly, so gaps of any size keep their order.
        return Long.compare(((Event)second).scheduled(), ((Event)first).scheduled());
    }
}
