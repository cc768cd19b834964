/*
 * Builds and runs the SQL that screens use to read ids, list rows and models from the app, user
 * and global databases, plus a few writes for followed categories, friend locations and local push
 * feeds. Each public method composes SQL from fixed table and column names and binds its values
 * through args, placeholders and concat. It then hands the query to queryIds, queryModels or
 * queryEventCellData, which walk the cursor and close it. Id-list methods pass their string
 * through splitIds first and act on an empty list before any SQL is built. Most methods take the
 * database to query; the news and feed methods choose it through DatabaseFactory.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.SelectedCategory;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The typed queries the screens run on the app, user and global databases. Values are always
 * bound as parameters. An id list argument is a comma-separated string such as "3,7" (as made by
 * Utils.convertLongArrayListToString); an empty list matches no row.
 */
public class ModelQueries {

    /**
     * Appended after the WHERE part, so it starts with a space. The title sort breaks ties between
     * events that start at the same time, which keeps the list order stable.
     */
    private static final String EVENT_ORDER = " ORDER BY Events.StartTime ASC, Events.EventTitle ASC";

    private ModelQueries() {
    }

    /* Helpers ******************************************************************************************/

    /**
     * Splits a comma-separated id list, trimming blanks and dropping empty parts. For example
     * " 3, ,7" gives ["3", "7"] and null gives an empty list.
     */
    public static List<String> splitIds(String commaSeparatedIds) {
        // Parts stay strings and are not checked to be numbers. createEventCellDataFromEventIds
        // parses them again with Long.valueOf.
        List<String> ids = new ArrayList<>();
        if (commaSeparatedIds != null) {
            for (String part : commaSeparatedIds.split(",")) {
                String id = part.trim();
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * One placeholder per id for an IN (...) list, for example 2 gives
     * "CAST(? AS INTEGER),CAST(? AS INTEGER)". Bound values are strings; the cast lets them equal
     * integer columns and the values json_each yields.
     */
    public static String placeholders(int count) {
        // A count of 0 gives "", which would leave an empty IN () in the SQL. That is why every
        // caller either returns early on an empty list or leaves the clause out.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append("CAST(? AS INTEGER)");
        }
        return builder.toString();
    }

    private static List<String> toStrings(List<Long> ids) {
        List<String> strings = new ArrayList<>(ids.size());
        for (Long id : ids) {
            strings.add(String.valueOf(id));
        }
        return strings;
    }

    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each value becomes its decimal text, so args(12L, 300) gives ["12", "300"], the
            // String[] form the database calls take.
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    private static String[] concat(String[] first, List<String> rest) {
        List<String> all = new ArrayList<>();
        Collections.addAll(all, first);
        // The fixed arguments go first because their ? marks come before the IN list in every
        // query that uses this. Swapping the order would bind stage and time values to the id
        // list.
        all.addAll(rest);
        return all.toArray(new String[0]);
    }

    /**
     * The first column of every row, as ids. The cursor is closed.
     */
    public static ArrayList<Long> convertCursorToIds(Cursor cursor) {
        ArrayList<Long> ids = new ArrayList<>();
        // A null cursor gives an empty list rather than an exception.
        if (cursor == null) {
            return ids;
        }
        try {
            while (cursor.moveToNext()) {
                // Reads column 0 whatever its name, so the SELECT must put the wanted id first, as
                // the MapPinSubType table does for SELECT *.
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private static ArrayList<Long> queryIds(Database db, String sql, String[] args) {
        return convertCursorToIds(db.rawQuery(sql, args));
    }

    /**
     * Every row of the query built into a model by the loader. The cursor is closed.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Model> List<T> queryModels(Database db, ModelLoader loader, String sql, String[] args) {
        List<T> models = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // The (T) cast is unchecked because of erasure. A loader for another model type
                // therefore fails only where the caller reads an element, not here.
                models.add((T) loader.loadModel(cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    private static List<EventCellData> queryEventCellData(Database db, String where, String[] args) {
        List<EventCellData> cells = new ArrayList<>();
        // where must be empty or start with a space, since it goes between the column list and the
        // ORDER BY. args is null when where has no ? marks.
        Cursor cursor = db.rawQuery(EventCellData.SELECT_COLUMNS + where + EVENT_ORDER, args);
        try {
            while (cursor.moveToNext()) {
                cells.add(new EventCellData(cursor));
            }
        } finally {
            cursor.close();
        }
        return cells;
    }

    /**
     * Now on the clock of the events' start and end times (festival wall-clock seconds), the same
     * clock the now-and-next footer compares them with.
     */
    private static long now() {
        return TimeUtils.getCurrentUserTimeAsFestivalTime();
    }

    /* Artists ******************************************************************************************/

    /**
     * Ids of the lineup artists, by name.
     */
    public static List<Long> getLineupArtists(Database db) {
        return queryIds(db, "SELECT ArtistId FROM Artists WHERE IsLineup=1 ORDER BY ArtistName ASC", null);
    }

    /**
     * Ids of the lineup artists that play an event in one of the given categories, by name.
     */
    public static List<Long> getLineupCategorizedArtists(Database db, String categoryIds) {
        List<String> ids = splitIds(categoryIds);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // json_each yields one row per element of the event's CategoryIds array, so an artist with
        // several matching events or categories is joined many times before DISTINCT. For example,
        // "3,7" and one event tagged [3,7] still give the artist once.
        return queryIds(db, "SELECT DISTINCT Artists.ArtistId FROM Artists" +
                " INNER JOIN Events ON Events.ArtistId = Artists.ArtistId, json_each(Events.CategoryIds)" +
                " WHERE json_each.value IN (" + placeholders(ids.size()) + ") AND Artists.IsLineup=1" +
                " ORDER BY Artists.ArtistName ASC", ids.toArray(new String[0]));
    }

    /**
     * Ids of the artists the user liked or whose like is not synced yet.
     */
    public static List<Long> getDirtyOrLikedArtists(Database db) {
        return queryIds(db, "SELECT ArtistId FROM Artists WHERE IsDirty=1 OR IsLiked=1", null);
    }

    /**
     * Ids of the artists that play an event of the type.
     */
    public static List<Long> getArtistsFromEventType(Database db, long eventTypeId) {
        // DISTINCT because an artist usually plays several events of the same type.
        return queryIds(db, "SELECT DISTINCT ArtistId FROM Events WHERE EventTypeId=?", args(eventTypeId));
    }

    /**
     * The artist of the event; 0 when the event is not stored.
     */
    public static long getArtistIdFromEvent(Database db, long eventId) {
        List<Long> ids = queryIds(db, "SELECT ArtistId FROM Events WHERE EventId=?", args(eventId));
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    /* Events *******************************************************************************************/

    /**
     * Ids of every event, by start time.
     */
    public static List<Long> getAllEvents(Database db) {
        return queryIds(db, "SELECT EventId FROM Events" + EVENT_ORDER, null);
    }

    /**
     * Ids of the events in at least one of the given categories.
     */
    public static List<Long> getAllCategorizedEvents(Database db, String categoryIds) {
        List<String> ids = splitIds(categoryIds);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // DISTINCT is needed because an event whose CategoryIds holds two of the wanted ids joins
        // twice. There is no ORDER BY, so the id order follows SQLite's query plan rather than
        // start time.
        return queryIds(db, "SELECT DISTINCT Events.EventId FROM Events, json_each(Events.CategoryIds)" +
                " WHERE json_each.value IN (" + placeholders(ids.size()) + ")", ids.toArray(new String[0]));
    }

    /**
     * Ids of the artist's events, by start time.
     */
    public static List<Long> getArtistEvents(Database db, long artistId) {
        return queryIds(db, "SELECT EventId FROM Events WHERE ArtistId=?" + EVENT_ORDER, args(artistId));
    }

    /**
     * Ids of the artist's events that have not ended yet, soonest first.
     */
    public static List<Long> getArtistFutureEvents(Database db, long artistId) {
        // EndTime >= now puts an event that is running now on the future list. getArtistPastEvents
        // uses EndTime < now, so for one value of now each event falls on exactly one of the two
        // lists.
        return queryIds(db, "SELECT EventId FROM Events WHERE ArtistId=? AND EndTime >= ?" + EVENT_ORDER,
                args(artistId, now()));
    }

    /**
     * Ids of the artist's events that have ended, latest first.
     */
    public static List<Long> getArtistPastEvents(Database db, long artistId) {
        // DESC start order is written out instead of EVENT_ORDER so the most recent past event
        // comes first; the title still breaks ties in ascending order.
        return queryIds(db, "SELECT EventId FROM Events WHERE ArtistId=? AND EndTime < ?" +
                " ORDER BY StartTime DESC, EventTitle ASC", args(artistId, now()));
    }

    /**
     * Ids of the stage's events that have not ended yet, soonest first.
     */
    public static List<Long> getStagesFutureEvents(Database db, long stageId) {
        // Same split as the artist lists, by stage: an event that has started but not ended counts
        // as future.
        return queryIds(db, "SELECT EventId FROM Events WHERE StageId=? AND EndTime >= ?" + EVENT_ORDER,
                args(stageId, now()));
    }

    /**
     * Ids of the stage's events that have ended, latest first.
     */
    public static List<Long> getStagesPastEvents(Database db, long stageId) {
        return queryIds(db, "SELECT EventId FROM Events WHERE StageId=? AND EndTime < ?" +
                " ORDER BY StartTime DESC, EventTitle ASC", args(stageId, now()));
    }

    /**
     * Ids of the events of the type.
     */
    public static ArrayList<Long> getAllEventsWithEventType(Database db, long eventTypeId) {
        return queryIds(db, "SELECT EventId FROM Events WHERE EventTypeId=?" + EVENT_ORDER, args(eventTypeId));
    }

    /**
     * Ids of the stage's events that start between start and end (epoch seconds, both included).
     */
    public static List<Long> getEventsByStageAndTime(Database db, long stageId, long start, long end) {
        // Filters on StartTime only, so an event that began before start but is still running is
        // left out. With start 1000 and end 2000, an event starting at 2000 is kept and one
        // starting at 999 is not.
        return queryIds(db, "SELECT EventId FROM Events WHERE StageId=? AND StartTime >= ? AND StartTime <= ?" + EVENT_ORDER,
                args(stageId, start, end));
    }

    /**
     * As getEventsByStageAndTime, keeping only events of the given types.
     */
    public static List<Long> getEventsByStageAndTimeIncludingEventTypes(Database db, long stageId, long start, long end, String eventTypeIds) {
        // An empty type list keeps nothing and returns no ids. The excluding method below treats
        // an empty list as excluding nothing instead.
        List<String> ids = splitIds(eventTypeIds);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return queryIds(db, "SELECT EventId FROM Events WHERE StageId=? AND StartTime >= ? AND StartTime <= ?" +
                " AND EventTypeId IN (" + placeholders(ids.size()) + ")" + EVENT_ORDER, concat(args(stageId, start, end), ids));
    }

    /**
     * As getEventsByStageAndTime, leaving out events of the given types.
     */
    public static List<Long> getEventsByStageAndTimeExcludingEventTypes(Database db, long stageId, long start, long end, String eventTypeIds) {
        List<String> ids = splitIds(eventTypeIds);
        if (ids.isEmpty()) {
            // Nothing to leave out, so the plain time query runs and no NOT IN () is built.
            return getEventsByStageAndTime(db, stageId, start, end);
        }
        return queryIds(db, "SELECT EventId FROM Events WHERE StageId=? AND StartTime >= ? AND StartTime <= ?" +
                " AND EventTypeId NOT IN (" + placeholders(ids.size()) + ")" + EVENT_ORDER, concat(args(stageId, start, end), ids));
    }

    /**
     * Every alert the user set on an event.
     */
    public static List<EventAlert> getEventAlertIds(Database db) {
        // Loads every row of the alert table through EventAlert.LOADER; the result holds models,
        // not ids.
        return queryModels(db, EventAlert.LOADER, "SELECT * FROM " + EventAlert.LOADER.getTableName(), null);
    }

    /**
     * End of the last event, in epoch seconds.
     *
     * @throws IllegalStateException when no event is stored
     */
    public static long getFestEnd(Database db) {
        // MAX over an empty table still returns one row holding NULL, so isNull is the check that
        // catches "no events"; a failed moveToFirst is covered too.
        Cursor cursor = db.rawQuery("SELECT MAX(EndTime) FROM Events");
        try {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                throw new IllegalStateException("No events stored");
            }
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /* Event list rows ***********************************************************************************/

    /**
     * The list rows of the given events, in the order the ids are given. Ids with no stored event
     * are left out.
     */
    public static List<EventCellData> createEventCellDataFromEventIds(Database db, String eventIds) {
        List<String> ids = splitIds(eventIds);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }

        // SQL returns the matches in EVENT_ORDER, not in the given order. The rows are therefore
        // indexed by event id and then collected by walking the ids.
        List<EventCellData> unordered = queryEventCellData(db, " WHERE Events.EventId IN (" + placeholders(ids.size()) + ")",
                ids.toArray(new String[0]));
        HashMap<Long, EventCellData> byId = new HashMap<>();
        for (EventCellData cell : unordered) {
            byId.put(cell.getEventId(), cell);
        }

        List<EventCellData> cells = new ArrayList<>();
        for (String id : ids) {
            // remove, not get, so a repeated id adds its row only once: "7,3,7" gives the rows of
            // 7 then 3. Long.valueOf throws NumberFormatException for a part that is not a number.
            EventCellData cell = byId.remove(Long.valueOf(id));
            if (cell != null) {
                cells.add(cell);
            }
        }
        return cells;
    }

    /**
     * The list rows of every event, by start time.
     */
    public static List<EventCellData> getAllEventData(Database db) {
        // An empty where selects every event, and args is null because there are no ? marks.
        return queryEventCellData(db, "", null);
    }

    /**
     * The list rows of the events that start between start and end (epoch seconds, both
     * included).
     */
    public static List<EventCellData> getEventDataByTime(Database db, long start, long end) {
        // Same inclusive StartTime window as getEventsByStageAndTime, over all stages.
        return queryEventCellData(db, " WHERE Events.StartTime >= ? AND Events.StartTime <= ?", args(start, end));
    }

    /**
     * As getEventDataByTime, keeping only events of the given types.
     */
    public static List<EventCellData> getEventsByTimeWithEventFilterIds(Database db, long start, long end, String eventTypeIds) {
        List<String> ids = splitIds(eventTypeIds);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return queryEventCellData(db, " WHERE Events.StartTime >= ? AND Events.StartTime <= ?" +
                " AND Events.EventTypeId IN (" + placeholders(ids.size()) + ")", concat(args(start, end), ids));
    }

    /**
     * As getEventDataByTime, leaving out events of the given types.
     */
    public static List<EventCellData> getEventsByTimeNotWithEventFilterIds(Database db, long start, long end, String eventTypeIds) {
        List<String> ids = splitIds(eventTypeIds);
        if (ids.isEmpty()) {
            // An empty list excludes nothing, so every event in the window is returned.
            return getEventDataByTime(db, start, end);
        }
        return queryEventCellData(db, " WHERE Events.StartTime >= ? AND Events.StartTime <= ?" +
                " AND Events.EventTypeId NOT IN (" + placeholders(ids.size()) + ")", concat(args(start, end), ids));
    }

    /**
     * The list rows of the events of the given types.
     */
    public static List<EventCellData> getAllEventsWithEventTypes(Database db, String eventTypeIds) {
        List<String> ids = splitIds(eventTypeIds);
        if (ids.isEmpty()) {
            // No types to keep means no rows, while the NOT version below returns every event for
            // an empty list.
            return new ArrayList<>();
        }
        return queryEventCellData(db, " WHERE Events.EventTypeId IN (" + placeholders(ids.size()) + ")", ids.toArray(new String[0]));
    }

    /**
     * The list rows of the events not of the given types.
     */
    public static List<EventCellData> getAllEventsNotWithEventTypes(Database db, String eventTypeIds) {
        List<String> ids = splitIds(eventTypeIds);
        if (ids.isEmpty()) {
            return getAllEventData(db);
        }
        return queryEventCellData(db, " WHERE Events.EventTypeId NOT IN (" + placeholders(ids.size()) + ")", ids.toArray(new String[0]));
    }

    /* Event types **************************************************************************************/

    /**
     * Ids of every event type.
     */
    public static List<Long> getEventTypes(Database db) {
        return queryIds(db, "SELECT EventTypeId FROM " + EventType.LOADER.getTableName(), null);
    }

    /**
     * Ids of every event type, by name.
     */
    public static List<Long> getAllEventTypes(Database db) {
        return queryIds(db, "SELECT EventTypeId FROM " + EventType.LOADER.getTableName() + " ORDER BY EventTypeName ASC", null);
    }

    /**
     * Ids of the given event types that are stored, by name.
     */
    public static List<Long> getAllEventTypesWithEventTypes(Database db, String eventTypeIds) {
        List<String> ids = splitIds(eventTypeIds);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // Ids with no stored type simply find no row, so "2,99" gives only 2 when type 99 is not
        // stored.
        return queryIds(db, "SELECT EventTypeId FROM " + EventType.LOADER.getTableName() +
                " WHERE EventTypeId IN (" + placeholders(ids.size()) + ") ORDER BY EventTypeName ASC", ids.toArray(new String[0]));
    }

    /**
     * Ids of the event types other than the given ones, by name.
     */
    public static List<Long> getAllEventTypesNotWithEventTypes(Database db, String eventTypeIds) {
        List<String> ids = splitIds(eventTypeIds);
        if (ids.isEmpty()) {
            // An empty list leaves nothing out, so every type comes back by name.
            return getAllEventTypes(db);
        }
        return queryIds(db, "SELECT EventTypeId FROM " + EventType.LOADER.getTableName() +
                " WHERE EventTypeId NOT IN (" + placeholders(ids.size()) + ") ORDER BY EventTypeName ASC", ids.toArray(new String[0]));
    }

    /* Reviews ******************************************************************************************/

    /**
     * The stored reviews of the event. The list can be changed by the caller.
     */
    public static List<ReviewModel> getReviewsByEvent(Database db, long eventId) {
        List<EventReview> reviews = queryModels(db, EventReview.LOADER,
                "SELECT * FROM " + EventReview.LOADER.getTableName() + " WHERE EventId=?", args(eventId));
        // Copying into a new ArrayList widens List<EventReview> to List<ReviewModel>, which a cast
        // cannot do for generic lists, and gives the caller its own list.
        return new ArrayList<ReviewModel>(reviews);
    }

    /**
     * The stored reviews of the vendor's menu items. The list can be changed by the caller.
     */
    public static List<ReviewModel> getReviewsByVendor(Database db, long vendorId) {
        List<VendorReview> reviews = queryModels(db, VendorReview.LOADER,
                "SELECT * FROM " + VendorReview.KEY_TABLE_NAME + " WHERE " + VendorReview.KEY_VENDOR_ID + "=?", args(vendorId));
        // Same widening copy as getReviewsByEvent, matched on VendorReview's vendor id column.
        return new ArrayList<ReviewModel>(reviews);
    }

    /* Stages *******************************************************************************************/

    /**
     * Ids of every stage, in stage order.
     */
    public static List<Long> getAllStages(Database db) {
        return queryIds(db, "SELECT StageId FROM Stages ORDER BY StageOrder ASC", null);
    }

    /**
     * Ids of the stages that have at least one event.
     */
    public static List<Long> getAllEventStages(Database db) {
        // Reads only Events, so the ids are not in stage order.
        return queryIds(db, "SELECT DISTINCT StageId FROM Events", null);
    }

    /**
     * Ids of the stages that have an event of one of the given types.
     */
    public static List<Long> getStageIdsWithEventTypeIds(Database db, String eventTypeIds) {
        List<String> ids = splitIds(eventTypeIds);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // The join repeats a stage once per matching event; DISTINCT keeps one of each, and
        // StageOrder sorts them.
        return queryIds(db, "SELECT DISTINCT Stages.StageId FROM Stages INNER JOIN Events ON Events.StageId = Stages.StageId" +
                " WHERE Events.EventTypeId IN (" + placeholders(ids.size()) + ") ORDER BY Stages.StageOrder ASC", ids.toArray(new String[0]));
    }

    /**
     * Same as getStageIdsWithEventTypeIds; the stages list sorts the result by name itself.
     */
    public static List<Long> getStageIdsWithEventTypeId(Database db, String eventTypeIds) {
        return getStageIdsWithEventTypeIds(db, eventTypeIds);
    }

    /**
     * Ids of the stages that have an event not of the given types.
     */
    public static List<Long> getStageIdsNotWithEventTypeIds(Database db, String eventTypeIds) {
        List<String> ids = splitIds(eventTypeIds);
        // With an empty list the WHERE is dropped and an empty args array is bound, which gives
        // every stage that has any event.
        return queryIds(db, "SELECT DISTINCT Stages.StageId FROM Stages INNER JOIN Events ON Events.StageId = Stages.StageId" +
                (ids.isEmpty() ? "" : " WHERE Events.EventTypeId NOT IN (" + placeholders(ids.size()) + ")") +
                " ORDER BY Stages.StageOrder ASC", ids.toArray(new String[0]));
    }

    /**
     * The stage's name; "" when the stage is not stored.
     */
    public static String getStageNameById(Database db, long stageId) {
        Cursor cursor = db.rawQuery("SELECT StageName FROM Stages WHERE StageId=?", args(stageId));
        try {
            // A stored NULL name also gives "".
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return "";
        } finally {
            cursor.close();
        }
    }

    /**
     * The stage's address; null when it has none.
     */
    public static StageAddress getStageAddressFromStageId(Database db, long stageId) {
        List<StageAddress> addresses = queryModels(db, StageAddress.LOADER,
                "SELECT * FROM " + StageAddress.LOADER.getTableName() + " WHERE StageId=? LIMIT 1", args(stageId));
        // LIMIT 1 takes one address when a stage has several; no ORDER BY decides which one.
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /* Categories (tracks) ******************************************************************************/

    /**
     * Every category, in sort order.
     */
    public static List<Categories> getAllCategoriesWithParents(Database db) {
        // Ties in sort order are broken by name, so categories with equal SortOrder values list
        // alphabetically.
        return queryModels(db, Categories.LOADER, "SELECT * FROM " + Categories.KEY_TABLE_NAME +
                " ORDER BY " + Categories.KEY_SORT_ORDER + " ASC, " + Categories.KEY_CATEGORY_NAME + " ASC", null);
    }

    /**
     * The given categories, in sort order.
     */
    public static List<Categories> getAllCategoriesWithParentsFromCategoryIds(Database db, String categoryIds) {
        List<String> ids = splitIds(categoryIds);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return queryModels(db, Categories.LOADER, "SELECT * FROM " + Categories.KEY_TABLE_NAME +
                " WHERE " + Categories.KEY_CATEGORY_ID + " IN (" + placeholders(ids.size()) + ")" +
                " ORDER BY " + Categories.KEY_SORT_ORDER + " ASC, " + Categories.KEY_CATEGORY_NAME + " ASC", ids.toArray(new String[0]));
    }

    /**
     * Ids of the categories the user follows (user database).
     */
    public static ArrayList<Long> getSelectedCategories(Database userDb) {
        // Runs on the user database, not the app one. Only rows with IsSelected=1 count, so
        // unfollowed rows kept for upload are skipped.
        return queryIds(userDb, "SELECT " + SelectedCategory.KEY_ID + " FROM " + SelectedCategory.KEY_TABLE_NAME +
                " WHERE " + SelectedCategory.KEY_IS_SELECTED + "=1", null);
    }

    /**
     * Unfollows every followed category (user database). Each one is marked dirty, so the next
     * upload reports it as removed.
     */
    public static void deselectAllCategories(Database userDb) {
        ContentValues values = new ContentValues();
        values.put(SelectedCategory.KEY_IS_SELECTED, 0);
        values.put(SelectedCategory.KEY_IS_DIRTY, 1);

        // Only rows still selected are updated, so rows already at 0 keep their own dirty flag;
        // args(1) binds "1" for the ?.
        userDb.update(SelectedCategory.KEY_TABLE_NAME, values, SelectedCategory.KEY_IS_SELECTED + "=?", args(1));
    }

    /**
     * The categories whose follow state has not been uploaded yet (user database).
     */
    public static List<SelectedCategory> getDirtyCategories(Database userDb) {
        List<SelectedCategory> categories = new ArrayList<>();
        // The query supplies only ids; each one becomes a SelectedCategory through its id
        // constructor.
        for (long id : queryIds(userDb, "SELECT " + SelectedCategory.KEY_ID + " FROM " + SelectedCategory.KEY_TABLE_NAME +
                " WHERE " + SelectedCategory.KEY_IS_DIRTY + "=1", null)) {
            categories.add(new SelectedCategory(id));
        }
        return categories;
    }

    /* Map pins *****************************************************************************************/

    /**
     * Ids of the pins of the given map pin types, by name.
     */
    public static List<Long> getAllPins(Database db, List<Long> mapPinTypeIds) {
        // Checked here because placeholders(0) would leave IN () in the SQL; the list must not be
        // null.
        if (mapPinTypeIds.isEmpty()) {
            return new ArrayList<>();
        }
        return queryIds(db, "SELECT MapPinId FROM POI WHERE MapPinTypeId IN (" + placeholders(mapPinTypeIds.size()) + ")" +
                " ORDER BY MapPinName ASC", toStrings(mapPinTypeIds).toArray(new String[0]));
    }

    /**
     * Ids of the pins of the map pin category, by name.
     */
    public static List<Long> getAllPOIIdsByCategory(Database db, int mapPinCategoryId) {
        return queryIds(db, "SELECT MapPinId FROM POI WHERE MapPinCategoryId=? ORDER BY MapPinName ASC", args(mapPinCategoryId));
    }

    /**
     * Ids of the pins of the map pin type, in their sort order.
     */
    public static List<Long> getAllSortedMapPinIds(Database db, long mapPinTypeId) {
        return queryIds(db, "SELECT MapPinId FROM POI WHERE MapPinTypeId=? ORDER BY SortOrder ASC, MapPinName ASC", args(mapPinTypeId));
    }

    /**
     * The id of the map pin category with this name.
     *
     * @throws IllegalArgumentException when no category has the name
     */
    public static long getPOICategoryIdFromCategoryName(Database db, String categoryName) {
        // The name is bound, so quotes in it cannot break the SQL. When several categories share a
        // name, only the first row is used.
        List<Long> ids = queryIds(db, "SELECT MapPinCategoryId FROM MapPinCategories WHERE MapPinCategoryName=?",
                new String[]{categoryName});
        if (ids.isEmpty()) {
            throw new IllegalArgumentException("No map pin category named " + categoryName);
        }
        return ids.get(0);
    }

    /**
     * The map pin category's name; null when it is not stored.
     */
    public static String getPOICategoryNameFromCategoryId(Database db, int mapPinCategoryId) {
        Cursor cursor = db.rawQuery("SELECT MapPinCategoryName FROM MapPinCategories WHERE MapPinCategoryId=?", args(mapPinCategoryId));
        try {
            // A missing row gives null here, unlike getStageNameById, which gives "".
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The first map pin type of the category, whose StartSortTypeId tells how the category's list
     * starts sorted. When the category has no type, an empty type (id 0, sort type 0) is returned.
     */
    public static MapPinTypes getPoiStartSortOrderFromCategoryId(Database db, int mapPinCategoryId) {
        // MapPinTypeId breaks SortOrder ties, so the same type is picked on every call.
        List<MapPinTypes> types = queryModels(db, MapPinTypes.LOADER, "SELECT * FROM MapPinTypes WHERE MapPinCategoryId=?" +
                " ORDER BY SortOrder ASC, MapPinTypeId ASC LIMIT 1", args(mapPinCategoryId));
        return types.isEmpty() ? new MapPinTypes() : types.get(0);
    }

    /**
     * The given map pin categories, in sort order.
     */
    public static List<MapPinCategories> getMapPinCategories(Database db, String mapPinCategoryIds) {
        List<String> ids = splitIds(mapPinCategoryIds);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return queryModels(db, MapPinCategories.LOADER, "SELECT * FROM " + MapPinCategories.KEY_TABLE_NAME +
                " WHERE " + MapPinCategories.KEY_MAP_PIN_CATEGORY_ID + " IN (" + placeholders(ids.size()) + ")" +
                " ORDER BY " + MapPinCategories.KEY_SORT_ORDER + " ASC", ids.toArray(new String[0]));
    }

    /**
     * The map pin categories that have POIs, in sort order.
     */
    public static List<MapPinCategories> getPOICategories(Database db) {
        // The IN subquery keeps categories with at least one POI row, without repeating a category
        // once per POI as a join would.
        return queryModels(db, MapPinCategories.LOADER, "SELECT * FROM " + MapPinCategories.KEY_TABLE_NAME +
                " WHERE " + MapPinCategories.KEY_MAP_PIN_CATEGORY_ID + " IN (SELECT MapPinCategoryId FROM POI)" +
                " ORDER BY " + MapPinCategories.KEY_SORT_ORDER + " ASC", null);
    }

    /**
     * The items on the map pin's menu, in sort order.
     */
    public static List<MapPinItems> getMapPinItems(Database db, long mapPinId) {
        // Every column is loaded, including the user's marks, which loadModel turns into booleans.
        return queryModels(db, MapPinItems.LOADER, "SELECT * FROM " + MapPinItems.KEY_TABLE_NAME +
                " WHERE " + MapPinItems.KEY_MAP_PIN_ID + "=? ORDER BY " + MapPinItems.KEY_SORT_ORDER + " ASC", args(mapPinId));
    }

    /**
     * Ids of the map pin items the user put on the menu or tried, or whose mark is not synced
     * yet.
     */
    public static List<Long> getMenuTriedOrDirtyMapPinItemIds(Database db) {
        // Any of the three flags at 1 selects the row, so the result covers every item whose user
        // state must be kept or uploaded.
        return queryIds(db, "SELECT " + MapPinItems.KEY_MAP_PIN_ITEM_ID + " FROM " + MapPinItems.KEY_TABLE_NAME +
                " WHERE " + MapPinItems.KEY_IS_USER_MENU + "=1 OR " + MapPinItems.KEY_IS_USER_TRIED + "=1 OR " +
                MapPinItems.KEY_IS_DIRTY + "=1", null);
    }

    /* Maps *********************************************************************************************/

    /**
     * Every map, in sort order.
     */
    public static List<Map> getMaps(Database db) {
        return queryModels(db, Map.LOADER, "SELECT * FROM " + Map.KEY_TABLE_NAME + " ORDER BY " + Map.KEY_SORT_ORDER + " ASC", null);
    }

    /**
     * The given maps, in sort order.
     */
    public static List<Map> getMapsFromIds(Database db, List<Long> mapIds) {
        if (mapIds.isEmpty()) {
            return new ArrayList<>();
        }
        // The empty check above prevents an empty IN (); toStrings turns each Long into its
        // decimal text for binding.
        return queryModels(db, Map.LOADER, "SELECT * FROM " + Map.KEY_TABLE_NAME +
                " WHERE " + Map.KEY_MAP_ID + " IN (" + placeholders(mapIds.size()) + ")" +
                " ORDER BY " + Map.KEY_SORT_ORDER + " ASC", toStrings(mapIds).toArray(new String[0]));
    }

    /**
     * Empties the stored friend locations before a fresh set is written.
     */
    public static void dropFacebookFriendLocationTable(Database db) {
        // A null where clause deletes every row; the table itself stays, ready for the new set.
        db.delete(FacebookFriendLocation.KEY_TABLE_NAME, null);
    }

    /**
     * The stored friend locations, by name.
     */
    public static List<FacebookFriendLocation> getFacebookFriendLocations(Database db) {
        return queryModels(db, FacebookFriendLocation.LOADER, "SELECT * FROM " + FacebookFriendLocation.KEY_TABLE_NAME +
                " ORDER BY " + FacebookFriendLocation.KEY_NAME + " ASC", null);
    }

    /* FAQ **********************************************************************************************/

    /**
     * Ids of every FAQ, in sort order.
     */
    public static List<Long> getAllFaqs(Database db) {
        return queryIds(db, "SELECT " + Faq.KEY_FAQ_ID + " FROM " + Faq.KEY_TABLE_NAME + " ORDER BY " + Faq.KEY_SORT_ORDER + " ASC", null);
    }

    /**
     * Every FAQ category, in sort order. The list can be changed by the caller.
     */
    public static List<FaqCategory> getAllFaqCategories(Database db) {
        // queryModels builds a new ArrayList on each call, which is why the caller may change it.
        return queryModels(db, FaqCategory.LOADER, "SELECT * FROM " + FaqCategory.KEY_TABLE_NAME +
                " ORDER BY " + FaqCategory.KEY_SORT_ORDER + " ASC", null);
    }

    /**
     * How many FAQs the category holds.
     */
    public static int getFaqCategoryCount(Database db, long faqCategoryId) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + Faq.KEY_TABLE_NAME + " WHERE " + Faq.KEY_FAQ_CATEGORY_ID + "=?",
                args(faqCategoryId));
        try {
            // COUNT always returns one row, so a category without FAQs gets 0 from COUNT itself;
            // the fallback covers only a cursor with no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The FAQs of the category, in sort order.
     */
    public static List<Faq> getAllFaqsForCategory(Database db, long faqCategoryId) {
        return queryModels(db, Faq.LOADER, "SELECT * FROM " + Faq.KEY_TABLE_NAME + " WHERE " + Faq.KEY_FAQ_CATEGORY_ID + "=?" +
                " ORDER BY " + Faq.KEY_SORT_ORDER + " ASC", args(faqCategoryId));
    }

    /* News and push ************************************************************************************/

    /**
     * The database news are read from: the global one when the app runs as a promoter showing the
     * master app's news, as in MasterModelLoader, else the active app's.
     */
    private static Database newsDatabase() {
        // Both conditions must hold: promoter mode alone, or the news setting alone, reads the
        // active app's database.
        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
                && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            return DatabaseFactory.getGlobalDatabase();
        }
        return DatabaseFactory.getAppDatabase();
    }

    /**
     * Ids of every news item, newest first.
     */
    public static List<Long> getAllNews() {
        // The ids come from whichever database newsDatabase picks, so they are valid only for
        // lookups in that same database.
        return queryIds(newsDatabase(), "SELECT " + News.KEY_NEWS_ID + " FROM " + News.KEY_TABLE_NAME +
                " ORDER BY " + News.KEY_CREATED_DATE + " DESC", null);
    }

    /**
     * The id of the app's official news feed; 0 when the app has none.
     */
    public static long getNewsFeedId(int appId) {
        // Reads the given app's database, not the active one. ORDER BY id with LIMIT 1 picks the
        // lowest id when the app has several news feeds, so the choice is the same on every call.
        List<Long> ids = queryIds(DatabaseFactory.getAppDatabase(appId), "SELECT " + Feed.KEY_FEED_ID + " FROM " + Feed.KEY_TABLE_NAME +
                " WHERE " + Feed.KEY_APP_ID + "=? AND " + Feed.KEY_FEED_TYPE_ID + "=? ORDER BY " + Feed.KEY_FEED_ID + " ASC LIMIT 1",
                args(appId, Feed.TYPE_NEWS));
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    /**
     * The id of the app's push notification feed. When the app has none yet, a local one is
     * added, with a negative id so it never meets a feed id from the server.
     */
    public static long getPushFeedId(int appId) {
        Database db = DatabaseFactory.getAppDatabase(appId);
        List<Long> ids = queryIds(db, "SELECT " + Feed.KEY_FEED_ID + " FROM " + Feed.KEY_TABLE_NAME +
                " WHERE " + Feed.KEY_APP_ID + "=? AND " + Feed.KEY_FEED_TYPE_ID + "=? ORDER BY " + Feed.KEY_FEED_ID + " ASC LIMIT 1",
                args(appId, Feed.TYPE_PUSH));
        if (!ids.isEmpty()) {
            return ids.get(0);
        }

        // The inner MIN is the lowest stored feed id, and the outer two-argument MIN caps it at 0,
        // so positive server ids never raise it. With feeds 12 and 40 the new id is 0 - 1 = -1;
        // with feeds -3 and 12 it is -4.
        List<Long> lowest = queryIds(db, "SELECT MIN(MIN(" + Feed.KEY_FEED_ID + "), 0) FROM " + Feed.KEY_TABLE_NAME, null);
        long feedId = (lowest.isEmpty() ? 0 : lowest.get(0)) - 1;

        ContentValues values = new ContentValues();
        values.put(Feed.KEY_FEED_ID, feedId);
        values.put(Feed.KEY_APP_ID, appId);
        values.put(Feed.KEY_FEED_TYPE_ID, Feed.TYPE_PUSH);
        // After this insert the query above finds the feed, so later calls return the same id
        // without adding another.
        db.insert(Feed.KEY_TABLE_NAME, values);

        return feedId;
    }

    /**
     * Ids of the push tags the user subscribed to.
     */
    public static List<Long> getAllRegisteredTags(int masterAppId) {
        List<Long> ids = new ArrayList<>();
        // Only the ids are kept from the tags PushTag lists for the given master app id.
        for (PushTag tag : PushTag.getAllRegisteredTagsAsList(masterAppId)) {
            ids.add(tag.getId());
        }
        return ids;
    }

    /**
     * Whether the active app stores the item a deep link names. The model names are those of
     * FestApiModel ("artist", "event", "stage", "mappin"); any other name counts as stored, since
     * it cannot be fetched.
     */
    public static boolean doesItemExistOnDevice(String model, long id) {
        // The table and id column come from the chosen loader, not from the caller; only id is
        // bound.
        ModelLoader loader;
        if ("artist".equals(model)) {
            loader = Artist.LOADER;
        } else if ("event".equals(model)) {
            loader = Event.LOADER;
        } else if ("stage".equals(model)) {
            loader = Stage.LOADER;
        } else if ("mappin".equals(model)) {
            loader = POI.LOADER;
        } else {
            return true;
        }

        // Always queries the active app's database; one row with a matching id is enough.
        List<Long> ids = queryIds(DatabaseFactory.getAppDatabase(), "SELECT " + loader.getIdColumnName() + " FROM " + loader.getTableName() +
                " WHERE " + loader.getIdColumnName() + "=?", args(id));
        return !ids.isEmpty();
    }
}
