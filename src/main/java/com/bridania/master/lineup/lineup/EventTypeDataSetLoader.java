/*
 * Base for loaders of the event types used as filters. requestDataSet registers the loader with
 * ModelCore under the "EventTypes" key; ModelCore builds the set through load, or reload on a
 * refresh, and hands it to the subclass's onReady. process does nothing, so the set is used as
 * loaded.
 */
package com.bridania.master.lineup.lineup;

import com.bridania.master.model.EventType;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the event types a lineup offers as filters through ModelCore. Subclasses build the list
 * in load and take it in onReady; the last set built is kept in mFilterDataSet.
 */
public abstract class EventTypeDataSetLoader implements DataSet.DataSetLoader {

    /**
     * Nothing in this class assigns the field, so it stays null until a subclass sets it.
     */
    public EventTypeDataSet mFilterDataSet;

    /**
     * Asks ModelCore for the "EventTypes" data set; onReady receives it.
     */
    public void requestDataSet() {
        ModelCore.getCore().requestDataSet("EventTypes", this);
    }

    /**
     * The types are read again each time, so an updated feed shows its new types.
     */
    @Override
    public DataSet reload(DataSet dataSet) {
        return load();
    }

    @Override
    public void process(DataSet dataSet, Object argument) {
    }

    /**
     * The event types, in the order the loader sorted them.
     */
    public static class EventTypeDataSet implements DataSet {
        /**
         * The list is final and is filled in place by the loader.
         */
        public final List<EventType> eventTypes = new ArrayList<>();
    }
}
