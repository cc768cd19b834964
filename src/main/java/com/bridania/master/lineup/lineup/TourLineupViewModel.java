/*
 * Loads the lineup and the category filter data off the main thread and keeps the results for the
 * fragment's search and category filtering. getLineup and getLineupFilters each wrap a synchronous
 * loader in an Observable that runs on the io scheduler and delivers on the main thread; both are
 * tracked in disposables, which onCleared disposes. initialize and createEventTypeFilteringManager
 * must be called before either load, because the loads add to disposables and consult
 * filteringManager. getLineupData stores the data set and resets filteredArtistList, and
 * getSearchedLineup searches within that list.
 */
package com.bridania.master.lineup.lineup;

import androidx.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventType;
import com.bridania.master.model.FilterableType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TourLineupViewModel extends ViewModel {

    public TourLineupFragment.ArtistDataSet artistDataSet;
    public EventTypeDataSetLoader.EventTypeDataSet eventTypeDataSet;
    /**
     * Starts as the same list object as artistDataSet.artistList and is replaced by
     * setFilteredArtistList when a category is chosen. It stays null until the lineup load
     * finishes, so searches made earlier return nothing.
     */
    public List<Artist> filteredArtistList;

    public EventTypeFilteringManager filteringManager;

    /**
     * Holds both load subscriptions so they are released when the view model is cleared.
     */
    public CompositeDisposable disposables;

    public void initialize() {
        disposables = new CompositeDisposable();
    }

    @Override
    public void onCleared() {
        disposables.dispose();
        super.onCleared();
    }

    public interface OnLineupReceivedListener {
        void onReady(TourLineupFragment.ArtistDataSet data);
    }

    public interface OnFiltersReceivedListener {
        void onReady(EventTypeDataSetLoader.EventTypeDataSet data);
    }

    public void createEventTypeFilteringManager(long[] filterEventTypeIds, String filterType) {
        filteringManager = new EventTypeFilteringManager(filterEventTypeIds, filterType);
    }

    public void getLineup(OnLineupReceivedListener onLineupReceivedListener) {
        disposables.add(Observable.fromCallable(this::getLineupData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onLineupReceivedListener::onReady));
    }

    /**
     * Runs on an io thread. Performer ids come either from the categorized query, when track
     * schedule is enabled, or from all lineup artists. Each performer's model and event-type ids
     * are loaded and recorded in the map. The artist is added once if any of its types is
     * included: with types [3, 7] both included, the break stops a second add. A performer that
     * fails to load is printed and skipped.
     */
    public TourLineupFragment.ArtistDataSet getLineupData() {

        TourLineupFragment.ArtistDataSet artistDataSet = new TourLineupFragment.ArtistDataSet();

        Database userDb = DatabaseFactory.getAppDatabase();
        ModelCore core = ModelCore.getCore();

        List<Long> performerIdList;

        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {

            // The selected categories come from the user database, while the artist queries use
            // the app database held in userDb.
            List<Long> selectedCategoriesIdList =
                    ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase());

            String catIds = Utils.convertLongArrayListToString(selectedCategoriesIdList);

            performerIdList = ModelQueries.getLineupCategorizedArtists(userDb, catIds);
        } else {
            performerIdList = ModelQueries.getLineupArtists(userDb);
        }

        Map<Long, List<Long>> eventTypeIdsMap = new HashMap<>();

        for (long performerLongId : performerIdList) {
            Artist artist;

            try {
                artist = (Artist) core.requestModel(Model.ModelType.ARTIST, performerLongId);
                List<Long> eventTypeIdList = getEventTypeIds(performerLongId);

                // This entry is stored before the inclusion check, which is why the fragment's
                // category filter can look up any listed artist.
                eventTypeIdsMap.put(performerLongId, eventTypeIdList);

                for (long eventTypeId : eventTypeIdList) {
                    if (filteringManager.isEventTypeIncluded(eventTypeId)) {
                        artistDataSet.artistList.add(artist);
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        artistDataSet.eventTypeIdsMap = eventTypeIdsMap;

        sortLoadedData(artistDataSet.artistList);

        // These fields are written on the io thread and later read on the main thread by search
        // and filtering.
        this.artistDataSet = artistDataSet;
        this.filteredArtistList = artistDataSet.artistList;

        return artistDataSet;
    }

    public void getLineupFilters(OnFiltersReceivedListener onFiltersReceivedListener) {
        disposables.add(Observable.fromCallable(this::getLineupFilterData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onFiltersReceivedListener::onReady));
    }

    /**
     * An event type is kept only if at least one artist belongs to it and, when the manager is
     * filtering, it is included. Types that fail to load are skipped. The result is sorted by
     * lowercase name using Locale.US.
     */
    public EventTypeDataSetLoader.EventTypeDataSet getLineupFilterData() {
        EventTypeDataSetLoader.EventTypeDataSet data = new EventTypeDataSetLoader.EventTypeDataSet();
        Database userDb = DatabaseFactory.getAppDatabase();
        ModelCore core = ModelCore.getCore();
        List<Long> eventTypeIdList = ModelQueries.getEventTypes(userDb);

        for (long eventTypeId : eventTypeIdList) {

            EventType eventType;
            try {
                eventType = (EventType) core.requestModel(Model.ModelType.EVENT_TYPE, eventTypeId);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            List<Long> artistList = ModelQueries.getArtistsFromEventType(userDb, eventTypeId);

            if (artistList.size() > 0) {

                if (filteringManager.isFiltering()) {

                    if (filteringManager.isEventTypeIncluded(eventType.getId())) {
                        data.eventTypes.add(eventType);
                    }
                } else {
                    data.eventTypes.add(eventType);
                }
            }
        }

        Collections.sort(data.eventTypes, (eventType, eventType2) -> {
            String eventTypeName = ((FilterableType) eventType).getName().toLowerCase(Locale.US);
            String eventTypeName2 = ((FilterableType) eventType2).getName().toLowerCase(Locale.US);
            return eventTypeName.compareTo(eventTypeName2);
        });

        this.eventTypeDataSet = data;

        return data;
    }

    public void sortLoadedData(List<Artist> artistList) {

        // Sorts by name ignoring case and a leading "the ", with missing names last
        Collections.sort(artistList, (firstObject, secondObject) -> {
            String firstName = firstObject.getName(), secondName = secondObject.getName();

            if (firstName == null && secondName == null) {
                return 0;
            } else if (firstName == null) {
                return 1;
            } else if (secondName == null) {
                return -1;
            }

            // The "the " check ignores case, but substring(4) keeps the original case; the final
            // comparison lowercases both names. For example, "The Zoo" compares as "zoo" and so
            // sorts after "Arcade".
            String strippedFirstName = firstName;
            if (strippedFirstName.toLowerCase().startsWith("the ")) {
                strippedFirstName = strippedFirstName.substring(4);
            }

            String strippedSecondName = secondName;
            if (strippedSecondName.toLowerCase().startsWith("the ")) {
                strippedSecondName = secondName.substring(4);
            }
            return strippedFirstName.toLowerCase().compareTo(strippedSecondName.toLowerCase());
        });
    }

    /**
     * Returns one event-type id for each of the performer's events, so duplicates can occur: two
     * events of type 4 give [4, 4]. Events that fail to load are skipped. A performer with no
     * events gets an empty list and is never added by getLineupData.
     */
    public List<Long> getEventTypeIds(long performerLongId) {

        List<Long> eventTypeIdList = new ArrayList<>();
        Database userDb = DatabaseFactory.getAppDatabase();

        List<Long> filteredEventIdList = ModelQueries.getArtistEvents(userDb, performerLongId);

        if (filteredEventIdList.isEmpty()) {
            return eventTypeIdList;
        }

        for (long eventId : filteredEventIdList) {
            Event event;

            try {
                event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            eventTypeIdList.add(event.getEventTypeId());
        }

        return eventTypeIdList;
    }

    /**
     * Matches names case-insensitively by substring and always returns a new list. An empty query
     * matches every named artist, and artists without a name never match.
     */
    public ArrayList<Artist> getSearchedLineup(String query) {

        ArrayList<Artist> returnArray = new ArrayList<>();

        if (getFilteredArtistList() == null) {
            return returnArray;
        }

        for (Artist artist : getFilteredArtistList()) {
            if (artist.getName() != null && artist.getName().toLowerCase().contains(query.toLowerCase())) {
                returnArray.add(artist);
            }
        }

        return returnArray;
    }

    public boolean hasSponsors() {
        // Both conditions must hold: the cache has sponsors and the lineup sponsor preference is
        // enabled.
        return (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled());
    }

    public EventTypeDataSetLoader.EventTypeDataSet getEventTypeDataSet() {
        return eventTypeDataSet;
    }

    public void setEventTypeDataSet(EventTypeDataSetLoader.EventTypeDataSet eventTypeDataSet) {
        this.eventTypeDataSet = eventTypeDataSet;
    }

    public TourLineupFragment.ArtistDataSet getArtistDataSet() {
        return artistDataSet;
    }

    public void setArtistDataSet(TourLineupFragment.ArtistDataSet artistDataSet) {
        this.artistDataSet = artistDataSet;
    }

    public List<Artist> getFilteredArtistList() {
        return filteredArtistList;
    }

    public void setFilteredArtistList(List<Artist> filteredArtistList) {
        this.filteredArtistList = filteredArtistList;
    }
}
