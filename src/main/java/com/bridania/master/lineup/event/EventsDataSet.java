/*
 * A plain holder that createDataSet and other loaders fill and the event adapters read. Both
 * fields start empty, and participantsMap stays empty when participants are not loaded.
 */
package com.bridania.master.lineup.event;

import com.bridania.master.model.Artist;
import com.bridania.master.model.EventCellData;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The event rows of a schedule list and, when associated performers are shown, each event's
 * participants by event id.
 */
public class EventsDataSet implements DataSet {
    public List<EventCellData> eventCellData = new ArrayList<>();
    public HashMap<Long, List<Artist>> participantsMap = new HashMap<>();
}
