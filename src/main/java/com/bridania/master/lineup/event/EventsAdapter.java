/*
 * Fills a list of event rows from the app database and binds each row's title, image, stage,
 * schedule count, ticket, registration and common-button views. A `filter` call asks
 * `ModelQueries` for event ids by stage and time range, optionally keeping or excluding event
 * types. When schedule tracking is on, it narrows those ids to the user's selected categories,
 * then builds `EventCellData` into `mData` and notifies the list. `getView` reuses rows through a
 * tagged `Holder` and calls the static `processHolder`, whose click handlers open `WebActivity`, a
 * deep link or a store page. A row click looks up the event's artist and hands both ids to
 * `onEventClickListener` if one is set, otherwise it opens a detail screen chosen by the app mode.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The adapter for events.
 */
public class EventsAdapter extends LifeCycleAdapter {

    public final static String TAG = EventsAdapter.class.getSimpleName();
    /**
     * View-tag keys are resource ids, so the keyed `setTag` calls on a row stay apart from each
     * other and from the row's plain tag.
     */
    public final static int KEY_HOLDER = R.id.holder;
    public final static int KEY_EVENT_ID = R.id.event_id;
    public final static int KEY_TASK_ID = R.id.event_view_task;
    /**
     * Holds the `eventCellData` list shown by the adapter; `filter` replaces that list, and
     * `getCount` treats a null set or list as empty.
     */
    public EventsDataSet mData;
    /**
     * When true, `getView` prefixes each title with its 1-based position.
     */
    public boolean isOrdered = false;
    /**
     * When true, `processHolder` hides the schedule-count view on every row.
     */
    public boolean hideSchedule;
    /**
     * Receives row clicks when set; when null, the row opens a detail activity itself.
     */
    public OnEventClickListener onEventClickListener;
    /**
     * App database used by both `filter` overloads for category and cell-data queries.
     */
    public Database db;

    /**
     * Constructor.
     *
     * @param mData the data to fill the list.
     */
    public EventsAdapter (EventsDataSet mData) {
        this.mData = mData;
        this.db = DatabaseFactory.getAppDatabase();
        // The count is hidden whenever the active app preferences say not to show schedule counts.
        this.hideSchedule = !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
    }

    public EventsAdapter(EventsDataSet mData, boolean isOrdered) {
        this(mData);
        this.isOrdered = isOrdered;
        // Recomputes the same preference-based value the one-argument constructor already set.
        this.hideSchedule = !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
    }

    public EventsAdapter(EventsDataSet mData, boolean isOrdered, boolean hideSchedule) {
        this(mData, isOrdered);
        // Hides counts only if the caller asks and the preference also disables them. Passing
        // false always shows counts; passing true still shows them when the preference enables
        // counts.
        this.hideSchedule = (hideSchedule && !PreferencesFactory.getActiveAppPreferences().showScheduleCounts());
    }


    /**
     * Retrieves the data for the events.
     *
     * @param stageID      the stage ID to filter.
     * @param placeHolderA the first day to filter.
     * @param placeHolderB the last day to filter.
     */
    public void filter(final long stageID, final ScheduleDay placeHolderA, final ScheduleDay placeHolderB) {
        // Open bounds: a null start day leaves the range starting at 0, and a null end day leaves
        // it ending at `Long.MAX_VALUE`.
        long start = 0;
        long end = Long.MAX_VALUE;

        if (placeHolderA != null) {
            start = placeHolderA.getStart();
        }

        if (placeHolderB != null) {
            end = placeHolderB.getEnd();
        }

            //fetch all event ids based on date range and stage
            List<Long> events = ModelQueries.getEventsByStageAndTime(DatabaseFactory.getAppDatabase(), stageID, start, end);
        // With schedule tracking enabled, events outside the user's selected categories are
        // dropped. The selected category ids come from the user database and are matched against
        // the app database.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            // fetch all categorized events
            List<Long> categorizedEvents = ModelQueries.getAllCategorizedEvents(db, Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
            // create a copy of events list and remove all uncategorized events from it
            List<Long> categorizedFilteredEvents = new ArrayList<>(events);
                // The loop reads the original list and removes from the copy, so indexes into
                // `events` never shift. Because `events.get(i)` is a `Long`, `remove(Object)` is
                // chosen, not `remove(int)`. Example: events [5, 7, 9] and categorized [7] leave
                // [7]. A duplicated id is removed once per occurrence.
                for (int i=0; i< events.size(); i++) {
                    if (!categorizedEvents.contains(events.get(i))) {
                        categorizedFilteredEvents.remove(events.get(i));
                    }
                }
            // re-assign final categorized filtered list
                events = categorizedFilteredEvents;
            }

            //fetch EventCellData data based on filtered event ids
            String eventIds = Utils.convertLongArrayListToString(events);
            // Row data is built from the surviving ids joined into one string, so the rows reflect
            // both the range filter and the category filter.
            List<EventCellData> eventCellData = ModelQueries.createEventCellDataFromEventIds(db, eventIds);
            // Replacing the list and then calling `notifyDataSetChanged` makes the list re-query
            // `getCount` and rebind its rows.
            mData.eventCellData = eventCellData;

            // notify UI
            notifyDataSetChanged();
    }

    /**
     * Retrieves the data for the events.
     *
     * @param stageID      the stage ID to filter.
     * @param placeHolderA the first day to filter.
     * @param placeHolderB the last day to filter.
     * @param eventTypeIds who's events to get
     * @param includeEventTypeId whether to include the type as a filter
     */
    public void filter(final long stageID, final ScheduleDay placeHolderA, final ScheduleDay placeHolderB, final long[] eventTypeIds, final boolean includeEventTypeId) {
        // Same open-bound defaults as the other overload: a null day leaves that end of the range
        // unbounded.
        long start = 0;
        long end = Long.MAX_VALUE;

        if (placeHolderA != null) {
            start = placeHolderA.getStart();
        }

        if (placeHolderB != null) {
            end = placeHolderB.getEnd();
        }

            // The type ids are converted to a single string and passed to whichever type query
            // runs below.
            final String eventIdList = Utils.convertLongArrayToString(eventTypeIds);

            //fetch all event ids based on date range and stage
            List<Long> events;
            // `includeEventTypeId` picks between keeping only events of these types and keeping
            // every event except these types.
            if (includeEventTypeId) {
                events = ModelQueries.getEventsByStageAndTimeIncludingEventTypes(DatabaseFactory.getAppDatabase(), stageID, start, end, eventIdList);
            } else {
                events = ModelQueries.getEventsByStageAndTimeExcludingEventTypes(DatabaseFactory.getAppDatabase(), stageID, start, end, eventIdList);
            }

            // Same category narrowing as the three-argument overload: the copy is trimmed while
            // the original list is iterated.
            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                // fetch all categorized events
                List<Long> categorizedEvents = ModelQueries.getAllCategorizedEvents(db, Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
                // create a copy of events list and remove all uncategorized events from it
                List<Long> categorizedFilteredEvents = new ArrayList<>(events);
                for (int i=0; i< events.size(); i++) {
                    if (!categorizedEvents.contains(events.get(i))) {
                        categorizedFilteredEvents.remove(events.get(i));
                    }
                }
                // re-assign final categorized filtered list
                events = categorizedFilteredEvents;
            }

            //fetch EventCellData data based on filtered event ids
            String eventIds = Utils.convertLongArrayListToString(events);
            // The filtered ids are turned into row data, stored, and announced to the list just as
            // in the other overload.
            List<EventCellData> eventCellData = ModelQueries.createEventCellDataFromEventIds(db, eventIds);
            mData.eventCellData = eventCellData;

            // notify UI
            notifyDataSetChanged();


    }

    /**
     * Processes the data to fill the holder's views.
     *
     * @param holder  the holder with the views.
     * @param data    the event data.
     * @param context the context.
     */
    public static void processHolder(final Holder holder, final EventCellData data, final Context context, final boolean hideSchedule) {
        // Rows are recycled, so every optional view below is set visible or hidden on each call;
        // this clears state left over from the event the row showed before. Static, so it can bind
        // a `Holder` without an adapter instance.
        holder.name.setText(data.getEventTitle());
        holder.name.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_scheduled));
        // The name view's tag carries the event id of the row as currently bound.
        holder.name.setTag(data.getEventId());

        // Shows `list_view_default_ic` as a placeholder while the event image loads.
        ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), data.getImageUrl(), holder.image, R.drawable.list_view_default_ic);

        String stageName = data.getStageName();
        if (null != stageName && !stageName.isEmpty()) {
            holder.stage.setText(stageName);
            holder.stage.setVisibility(View.VISIBLE);
        } else {
            holder.stage.setVisibility(View.GONE);
        }

        if (hideSchedule) {
            holder.schedules.setVisibility(View.GONE);
        } else {
            // The stored count is adjusted by the local schedule state of this event. Example: a
            // stored count of 10 shows 11 when the change is dirty and scheduled, 9 when dirty and
            // unscheduled, and 10 when not dirty.
            long scheduledCount = data.getScheduledCount();
            long eventId = data.getEventId();
            ScheduledEvent sched = new ScheduledEvent(eventId);

            boolean dirty = sched.isDirty();
            boolean scheduled = sched.isScheduled();

            // adjust the count for a local change not yet synced
            scheduledCount += (dirty && scheduled ? 1 : ((dirty && !scheduled) ? -1 : 0));

            holder.schedules.setText(scheduledCount + " " + context.getString(R.string.scheduled_label));
            holder.schedules.setVisibility(View.VISIBLE);
        }
//          set defaults
        holder.type.setVisibility(View.GONE);
        // `INVISIBLE` keeps the side-color strip's layout space, unlike the `GONE` used for
        // `type`.
        holder.sideColor.setVisibility(View.INVISIBLE);

        if(data.isFeatured()) {
            holder.featured.setVisibility(View.VISIBLE);
        }else {
            holder.featured.setVisibility(View.GONE);
        }

        //Tickets Remaining
        if (PreferencesFactory.getGlobalPreferences().isTicketsRemainingEnabled() && PreferencesFactory.getActiveAppPreferences().hasTicketListViewText()) {
            // Shown only when the global tickets-remaining flag and the app's list-view ticket
            // text are both on. The `double` is truncated for display, so 12.9 shows as "12".
            holder.ticketsRemaining.setVisibility(View.VISIBLE);
            double ticketsRemaining = data.getTicketsAvailable();
            holder.ticketsRemaining.setText((int) ticketsRemaining+" "+context.getString(R.string.seats_remaining_label));
        } else {
            holder.ticketsRemaining.setVisibility(View.GONE);
        }

        //Tickets
        String getTicketsUrl = data.getTicketingUrl();
        // Get Tickets appears only for paid events with a ticketing URL longer than one character
        // and no common-button URL. When a common URL is set, this button stays hidden.
        if (data.isPaidEvent() && null != getTicketsUrl && getTicketsUrl.length() > 1 && TextUtils.isEmpty(data.getCommonBottomUrl())) {
            holder.getTickets.setVisibility(View.VISIBLE);
            holder.getTickets.setTag(getTicketsUrl);
            // The click path depends on configuration. Without a buy-tickets deep link, it logs
            // analytics and opens the ticketing URL in `WebActivity`. With one, it opens the URL
            // if the configured package is installed, otherwise that package's store page.
            holder.getTickets.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String ticketText = ContextHelper.getApplicationContext().getResources().getString(R.string.get_tickets_text);

                    // Launch Deep Linking
                    if ( !PreferencesFactory.getActiveAppPreferences().hasBuyTicketsDeepLink() ) {
                        //Analytics
                        Bundle b = new Bundle();
                        // Event category and title are sent under resource-defined analytics keys.
                        b.putString(v.getContext().getString(R.string.analytics_param_key_category), v.getContext().getString(R.string.analytics_param_value_event));
                        b.putString(v.getContext().getString(R.string.analytics_param_key_name), data.getEventTitle());
                        String eventBuyTickets = v.getContext().getString(R.string.analytics_event_buytickets);
                        AnalyticsManagerVersion4.trackEvent(v.getContext(), eventBuyTickets, b) ;

                        // Launch the WebView
                        Intent activityIntent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                        // The URL and title go under the same extra keys used by the register and
                        // common-button launches.
                        activityIntent.putExtra("title_string", ticketText);
                        activityIntent.putExtra("webview_url", data.getTicketingUrl());
                        v.getContext().startActivity(activityIntent);
                    } else {

                        // The deep-link preference holds a package name; it is used both for the
                        // install check and for the store URL.
                        String packageName = PreferencesFactory.getActiveAppPreferences().getBuyTicketsDeepLink();

                        String uri = data.getTicketingUrl();

                        if(isPackageInstalled(packageName, ContextHelper.getApplicationContext())) {
                            // The intent does not name the package; the system picks a handler for
                            // the ticketing URL.
                            Intent ticketPortal = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            v.getContext().startActivity(ticketPortal);
                        } else {
                            // App is not installed, send user to the packageName's Google Play Store.
                            String storeURI = "https://play.google.com/store/apps/details?id="+packageName;
                            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeURI));
                            v.getContext().startActivity(storeIntent);
                        }
                    }
                }
            });
        } else {
            holder.getTickets.setVisibility(View.GONE);
        }

        //Registration
        boolean needsRegistered = !TextUtils.isEmpty(data.getRegistrationUrl())
                && TextUtils.isEmpty(data.getCommonBottomUrl());
        // Registration is offered when a registration URL exists and no common-button URL is set,
        // so the common button takes precedence here too.
        holder.register.setVisibility(needsRegistered ? View.VISIBLE : View.GONE);

        //Launch WebView
        if (needsRegistered) {
            // The listener is attached only when the button is visible; a hidden button keeps
            // whatever listener it had before.
            holder.register.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Launch Web Site
                    Intent activityIntent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    // Unlike the ticket and common launches, no title extra is passed here.
                    activityIntent.putExtra("webview_url", data.getRegistrationUrl());
                    v.getContext().startActivity(activityIntent);
                }
            });
        }

        //ticket status
        if (data.getTicketStatus() != null && data.getTicketStatus().length() > 1
                && PreferencesFactory.getActiveAppPreferences().hasTicketListViewText()) {
            // Requires a status longer than one character and the list-view ticket-text
            // preference.
            holder.ticketStatus.setText(data.getTicketStatus());
            holder.ticketStatus.setVisibility(View.VISIBLE);
        } else {
            holder.ticketStatus.setVisibility(View.GONE);
        }

        //Common Button
        boolean hasCommonButton = !TextUtils.isEmpty(data.getCommonBottomUrl())
                && !TextUtils.isEmpty(data.getCommonButtonText())
                && !TextUtils.isEmpty(data.getCommonButtonColor());

        // The common button needs a URL, a text and a color; if any one is empty, it stays hidden.
        holder.common.setVisibility(hasCommonButton ? View.VISIBLE : View.GONE);
        //Launch WebView
        if (hasCommonButton) {
            holder.commonText.setText(data.getCommonButtonText());

            //Color
            String coloring = data.getCommonButtonColor();
            // A bare six-character value such as "FF0000" becomes "#FF0000"; a value already
            // starting with "#" is left as is.
            if (coloring.length() == 6 && !coloring.startsWith("#")) {
                coloring = "#" + coloring;
            }

            // `matches()` requires the whole string to be "#" plus six hex digits. Values such as
            // "red", "#FFF" or "#ff00001" fall back to `main_fest_color`. Masking with 0xFFFFFF
            // drops the alpha, so 0xFF123456 becomes "#123456".
            if (!Pattern.compile("^#[A-Fa-f0-9]{6}").matcher(coloring).matches()) {
                int color = ContextCompat.getColor(ContextHelper.getApplicationContext(), R.color.main_fest_color);
                coloring = String.format("#%06x", color & 0xFFFFFF);
            }
            // After the check above, `coloring` is always in #RRGGBB form, which
            // `Color.parseColor` accepts.
            holder.commonText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(coloring)));

            //Onclick
            holder.common.setOnClickListener(new View.OnClickListener() {

                // Logs the event title, button text and URL, then opens the common URL in
                // `WebActivity` titled with the button text.
                @Override
                public void onClick(View v) {
                    // Analytic
                    Bundle b = new Bundle();
                    b.putString(v.getContext().getString(R.string.analytics_param_key_category), v.getContext().getString(R.string.analytics_param_value_event));
                    b.putString(v.getContext().getString(R.string.analytics_param_key_eventname), data.getEventTitle());
                    b.putString(v.getContext().getString(R.string.analytics_param_key_buttonname), data.getCommonButtonText());
                    b.putString(v.getContext().getString(R.string.analytics_param_key_buttonurl), data.getCommonBottomUrl());
                    String eventCommon = v.getContext().getString(R.string.analytics_event_commonbutton);
                    AnalyticsManagerVersion4.trackEvent(v.getContext(), eventCommon, b);

                    // Launch WebView
                    Intent activityIntent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    activityIntent.putExtra("webview_url", data.getCommonBottomUrl());
                    activityIntent.putExtra("title_string", data.getCommonButtonText());
                    v.getContext().startActivity(activityIntent);
                }
            });
        }
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        // `getPackageInfo` throws `NameNotFoundException` for an unknown package, which becomes
        // false; any lookup that returns counts as installed.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public int getCount() {
        // Returns 0 until a data set with a list is present, so the list asks for no rows before
        // `filter` runs.
        return mData != null && mData.eventCellData != null ? mData.eventCellData.size() : 0;
    }

    @Override
    public EventCellData getItem(final int position) {
        // No bounds or null check; callers must pass a position below `getCount`.
        return mData.eventCellData.get(position);
    }

    public EventsDataSet getData() {
        return mData;
    }

    @Override
    public long getItemId(final int position) {
        // Row ids are event ids, not positions.
        return getItem(position).getEventId();
    }

        @Override
        public View getView(final int position, View root, final ViewGroup container){
        final EventCellData data = mData.eventCellData.get(position);
        final Context context = container.getContext();
            final Holder holder;
            // A new row is inflated and gets its `Holder` stored under `KEY_HOLDER`. A recycled
            // row reuses the `Holder` it already carries.
            if (root == null) {
                root = LayoutInflater.from(context).inflate(R.layout.event_list_item, container, false);
                holder = new Holder(root);

                root.setTag(KEY_HOLDER, holder);
            } else {
                holder = (Holder) root.getTag(KEY_HOLDER);
            }

            long eventId = data.getEventId();
            // The event id is stored both under `KEY_EVENT_ID` and as the plain tag. The click
            // handler reads the keyed tag from the clicked view, so it always sees the row's
            // current event.
            root.setTag(KEY_EVENT_ID, eventId);
            root.setTag(eventId);

            processHolder(holder, data, container.getContext(), hideSchedule);


            // A new listener is set on every bind. The artist id is looked up at click time from
            // the stored event id.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long eventId = (Long) v.getTag(KEY_EVENT_ID);
                    long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), eventId);
                    // A registered listener takes over navigation completely.
                    if (onEventClickListener != null) {
                        onEventClickListener.onEventItemClicked(eventId, artistId);
                    } else {
                        // If not FBT, open the artist detail screen
                        if (PreferencesFactory.getGlobalPreferences().getAppMode() != GlobalPreferences.AppMode.FEST_TOUR) {
                            Intent intent = ArtistDetailActivity.createEventIntent(v.getContext(), artistId, eventId);
                            v.getContext().startActivity(intent);

                            // If FBT, send to the schedule detail screen
                        } else {
                            Intent intent = TourEventDetailActivity.createEventIntent(v.getContext(), artistId, eventId);
                            v.getContext().startActivity(intent);
                        }

                    }
                }
            });
            // The title set by `processHolder` is read back and prefixed, for example "1. Title"
            // at position 0. `processHolder` resets the text on each bind, so the prefix never
            // piles up.
            String name = holder.name.getText().toString();
            if (isOrdered) {
                name = (position + 1) + ". " + name;
            }
            holder.name.setText(name);
            return root;

        }

    /**
     * Caches a row's child views once per inflated row, so later binds skip the view lookups.
     */
    public static class Holder{
        public ImageView image;
        public TextView name;
        public TextView featured;
        public TextView stage;
        public TextView schedules;
        public TextView type;
        public View sideColor;

        public TextView ticketStatus;
        public ViewGroup getTickets;
        public TextView getTicketsText;
        public TextView ticketsRemaining;
        public ViewGroup register;
        public TextView registerText;
        public ViewGroup common;
        public TextView commonText;

        public Holder(final View root){
            // Casts fix each view's type; layout ids must match these view types.
            image=(ImageView)root.findViewById(R.id.event_list_item_image);
            name=(TextView)root.findViewById(R.id.event_list_item_name);
            featured=(TextView)root.findViewById(R.id.event_list_item_featured_image);
            stage=(TextView)root.findViewById(R.id.event_list_item_stage);
            schedules=(TextView)root.findViewById(R.id.event_list_item_schedules);
            type=(TextView)root.findViewById(R.id.event_list_item_type);
            sideColor=root.findViewById(R.id.event_type_side_color);

            //Ticket Stuff
            ticketStatus=(TextView)root.findViewById(R.id.event_list_item_ticket_status);
            getTickets=(ViewGroup)root.findViewById(R.id.event_list_item_get_tickets);
            getTicketsText=(TextView)root.findViewById(R.id.event_list_item_get_tickets_txt);
            ticketsRemaining=(TextView)root.findViewById(R.id.event_list_item_tickets_remaining);
            register=(ViewGroup)root.findViewById(R.id.event_list_item_register);
            registerText=(TextView)root.findViewById(R.id.event_list_item_register_txt);
            common=(ViewGroup)root.findViewById(R.id.event_list_item_common_button);
            commonText=(TextView)root.findViewById(R.id.event_list_item_common_button_text);
        }
    }

    /**
     * Lets a host screen handle row clicks instead of the built-in activity launches.
     */
    public interface OnEventClickListener {
        void onEventItemClicked(long eventId, long artistId);
    }

    public void setOnEventClickListener(OnEventClickListener listener) {
        // Takes effect on the next click of any row, since handlers read this field when they run.
        onEventClickListener = listener;
    }

    /**
     * The adapter registers nothing that needs resuming, so this hook does nothing.
     */
    @Override
    public void onResume() {

    }

    /**
     * Likewise nothing to release on pause.
     */
    @Override
    public void onPause() {

    }


}
