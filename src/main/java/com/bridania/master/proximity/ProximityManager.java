/*
 * Drives on-site presence from a stored configuration. startIfEnabled calls fetchData, which
 * stores the server's rules, groups and reactions through storeConfiguration, and only then builds
 * the geofences and beacon scanning, which read those stored rules. Geofence and beacon events
 * come back into triggerRule. It reads and updates each group's GroupStatus row, passes completed
 * groups' reactions to fireReaction, and hands the collected lists to a ProximityLocationCallback.
 * Reaction messages end in notifyNewMessage and notify. The process-wide object lives in the
 * static instance field, and geofenceManager is the one piece of state the instance methods share.
 */
package com.bridania.master.proximity;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bridania.master.developer.RecordedRuleObjectDao;
import com.bridania.master.R;
import com.bridania.master.colocator.CoLocatorManager;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.manager.beacon.FestBeaconManager;
import com.bridania.master.proximity.manager.geofence.GeoNotification;
import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupReaction;
import com.bridania.master.proximity.models.GroupStatus;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.RuleGroup;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.LocationRequestUtil;
import com.bridania.master.util.NotificationChannelUtils;

import app.splash.features.proximity.ProximityLocationCallback;
import app.splash.features.proximity.ReactionMessageCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The on-site presence of the app. It fetches the presence configuration (rules, groups and
 * reactions) from the presence server, watches the geofence rules through GeofenceManager and the
 * beacon rules through FestBeaconManager, and when a rule fires it moves the rule's groups on,
 * fires the reactions of the groups completed and reports it all to the presence server with the
 * device's location. There is one for the process, and only while the app has the proximity
 * framework enabled.
 */
public class ProximityManager {

    /**
     * Id of the notification channel that notify creates and posts on; every on-site message
     * shares it.
     */
    public static final String ON_SITE_CHANNEL_ID = "_onsite";

    /**
     * Set lazily by getInstance. Once set it stays, even if the framework is later disabled,
     * because the enabled check runs only while the field is null.
     */
    public static ProximityManager instance;

    public final Context context;
    /**
     * Null until initializeGeofenceManager runs, and null again after stopPresence. Each
     * initializeGeofenceManager call replaces it and unbinds the old one.
     */
    public GeofenceManager geofenceManager;

    public ProximityManager(Context context) {
        this.context = context;
        // FestBeaconManager is initialised here, together with the instance, before any instance
        // method below calls FestBeaconManager.getInstance().
        FestBeaconManager.init(context);
    }

    /**
     * Null while the app has the proximity framework disabled.
     */
    public static synchronized ProximityManager getInstance() {
        // Synchronized, so two threads cannot both create an instance. It takes the application
        // context rather than a caller's, because the instance is held statically.
        if (instance == null && hasProximityFrameworkEnabled()) {
            instance = new ProximityManager(ContextHelper.getApplicationContext());
        }
        return instance;
    }

    public static boolean hasProximityFrameworkEnabled() {
        // Read from the active app's preferences on every call, so it follows a change of active
        // app.
        return PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
    }

    /**
     * Fetches the presence configuration and stores it in place of the one before. onFinished runs
     * on the main thread when the fetch ends, also when it fails or nothing changed, so the rules
     * stored before stay in use. Logs kept from failed posts are sent again first.
     */
    public static void fetchData(final Runnable onFinished) {
        ProximityClient.postFailedLogs(ContextHelper.getApplicationContext());
        // onFinished must not be null, because both callbacks run it.
        ProximityClient.getProximity(new ProximityClient.ProximityResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The configuration is stored before onFinished runs, so the callback's geofence
                // and beacon setup sees the new rules.
                storeConfiguration(jsonObject);
                onFinished.run();
            }

            @Override
            public void onFailure(int code, String message, JSONObject responseBody) {
                // Nothing is deleted on failure, so the rules stored earlier remain for onFinished
                // to use.
                onFinished.run();
            }
        });
    }

    /**
     * Replaces the stored rules, groups, reactions and their links with those of the
     * configuration; the groups' progress is kept.
     */
    public static void storeConfiguration(JSONObject configuration) {
        // All five tables are emptied first, so rules, groups and reactions that were dropped from
        // the configuration disappear. GroupStatus rows are never touched here, which is why group
        // progress survives.
        Database db = DatabaseFactory.getProximityDatabase();
        db.delete(Rule.Columns.TABLE_NAME, null);
        db.delete(Group.Columns.TABLE_NAME, null);
        db.delete(Reaction.Columns.TABLE_NAME, null);
        db.delete(RuleGroup.Columns.TABLE_NAME, null);
        GroupReaction.deleteTable();

        // A missing array gives null and its loop is skipped, so that kind of row simply ends up
        // empty. For example, a configuration with only "rules" leaves no groups or reactions.
        JSONArray rules = configuration.optJSONArray("rules");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            ProximityBaseModel.createOrUpdateFromJSON(Rule.fromJson(rules.optJSONObject(i)));
        }
        JSONArray groups = configuration.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            // Groups are read into a fresh Group, unlike rules and reactions, whose fromJson takes
            // only the JSON.
            ProximityBaseModel.createOrUpdateFromJSON(Group.fromJson(new Group(), groups.optJSONObject(i)));
        }
        JSONArray reactions = configuration.optJSONArray("reactions");
        for (int i = 0; reactions != null && i < reactions.length(); i++) {
            ProximityBaseModel.createOrUpdateFromJSON(Reaction.fromJson(reactions.optJSONObject(i)));
        }
    }

    /**
     * At start, with the user's on-site choice on: the configuration is fetched again and the
     * geofences and beacon scanning come back. The CoLocator presence SDK starts when the app has
     * a CoLocator key.
     */
    public static void startIfEnabled(Application application) {
        // Returns at once when the framework is off (getInstance gave null) or when the user has
        // turned presence off.
        final ProximityManager manager = getInstance();
        if (manager == null || !manager.isPresenceEnabled()) {
            return;
        }
        // Setup waits for the fetch, so the geofences and beacons use the new rules, or the
        // previously stored ones if the fetch failed.
        fetchData(() -> {
            manager.initializeGeofenceManager();
            // Beacon scanning needs both the global setting and at least one stored beacon rule.
            if (PreferencesFactory.getGlobalPreferences().isBeaconScanningEnabled() && Rule.hasBeacons()) {
                manager.initializeBeaconManager();
            }
        });

        AppPreferences appPrefs = PreferencesFactory.getActiveAppPreferences();
        // Runs alongside the fetch, not after it, and only when a key is stored.
        if (appPrefs.getCoLocatorAppKey() != null) {
            CoLocatorManager.init(application, appPrefs.getCoLocatorAppKey());
            String token = GCMUtils.getRegistrationId();
            // The token is sent at most once per app, and only when a non-empty registration id
            // exists; without one it is skipped, and a later start tries again.
            if (!appPrefs.hasPostedTokenToCoLocator() && token != null && !token.isEmpty()) {
                CoLocatorManager.setDeviceEndpoint(token, PreferencesFactory.getGlobalPreferences().getDeviceId());
            }
        }
    }

    public boolean isPresenceEnabled() {
        // A user choice kept in the global preferences, separate from the app's framework flag
        // checked in getInstance.
        return PreferencesFactory.getGlobalPreferences().getUserHasPresenceEnabled();
    }

    /**
     * Registers a geofence for each geofence rule and each stored geofence notification, in place
     * of those registered before.
     */
    public void initializeGeofenceManager() {
        // The previous manager is unbound before the field is replaced, so no earlier manager
        // stays bound.
        if (geofenceManager != null) {
            geofenceManager.unBind();
        }
        geofenceManager = new GeofenceManager(context);
        for (Rule rule : Rule.retrieveAll()) {
            // Beacon rules are skipped here; FestBeaconManager handles them.
            if (rule.type == Rule.Type.geofence) {
                geofenceManager.addRule(rule);
            }
        }
        for (GeoNotification notification : GeoNotification.LOADER.getAllGeoNotification()) {
            // The contains check stops a notification that is already listed from being added
            // twice.
            if (!geofenceManager.notifications.contains(notification)) {
                geofenceManager.notifications.add(notification);
            }
        }
        geofenceManager.bind();
        geofenceManager.registerGeofences();
    }

    /**
     * Starts scanning for the beacon rules, with the scanning notification shown.
     */
    public void initializeBeaconManager() {
        FestBeaconManager.getInstance().moveToForeground();
    }

    public void stopBeaconScanning() {
        FestBeaconManager.getInstance().stop();
    }

    /**
     * Ends on-site presence: the geofences are removed and beacon scanning stops.
     */
    public void stopPresence() {
        // Null-checked because presence may stop before any geofences were set up. Clearing the
        // field lets a later initializeGeofenceManager start fresh.
        if (geofenceManager != null) {
            geofenceManager.unBind();
            geofenceManager = null;
        }
        stopBeaconScanning();
    }

    /**
     * A rule's place was entered (enter) or left. An entry rule fires on entering, an exit rule on
     * leaving. A fired rule moves each of its groups on: an OR group completes at once, an AND
     * group once all its rules have fired, a sequence group once they have fired in their order
     * (a rule out of order is passed over). A completed group fires its reactions, at most once per
     * interval, and the next rule after it starts a new visit. The rule, the groups started and
     * completed and the reactions are then reported with the device's location.
     */
    public void triggerRule(String ruleId, boolean enter, int rssi) {
        // ruleId must be a decimal rule id, or parseLong throws NumberFormatException. Unknown
        // rules, and events in the wrong direction such as leaving the place of an entry rule, are
        // ignored.
        Rule rule = Rule.retrieve(Long.parseLong(ruleId));
        if (rule == null || rule.mode != (enter ? Rule.Mode.entry : Rule.Mode.exit)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Stamps the rule with this event's time and signal strength before it is recorded and
        // logged.
        rule.triggerTime = now;
        rule.rssi = rssi;
        RecordedRuleObjectDao.record(rule, enter);

        // These lists are collected for the location callback: groups started, the fired rule,
        // reactions fired and groups completed.
        ArrayList<Group> started = new ArrayList<>();
        ArrayList<Rule> logEntries = new ArrayList<>();
        ArrayList<Reaction> reactions = new ArrayList<>();
        ArrayList<Group> visits = new ArrayList<>();
        logEntries.add(rule);

        for (Group group : Group.getGroupsWithRuleId(rule.id)) {
            GroupStatus status = GroupStatus.getGroupStatusForGroupId(group.id);
            // A finished status starts a new visit, but its lastReactionTime is carried over so
            // the interval spans visits. When there is no status at all, the last reaction time
            // counts as 0.
            if (status == null || status.finishTime != -1) {
                long lastReactionTime = status == null ? 0 : status.lastReactionTime;
                status = new GroupStatus(group.id);
                status.lastReactionTime = lastReactionTime;
            }
            // A rule already fired in this visit is not added again and skips the order check, yet
            // the group is still evaluated and saved.
            if (!status.firedRuleIds.contains(rule.id)) {
                // An out-of-order rule in a sequence group is passed over before anything is
                // saved, so the stored status stays as it was. For example, with rules [A,B,C] and
                // only A fired, B is next at index 1 and C is skipped.
                if (group.mode == Group.Mode.sequence && !group.ruleIsNextRule(rule.id, status.firedRuleIds.size())) {
                    continue;
                }
                status.firedRuleIds.add(rule.id);
            }
            // The first counted rule of a visit sets startTime and reports the group as started.
            if (status.startTime == -1) {
                status.startTime = now;
                started.add(group);
            }
            // An OR group completes on any one rule, while AND and sequence groups need every rule
            // id. For example, in an AND group of {1,2}, rule 1 saves fired {1}, and rule 2 then
            // makes {1,2} and completes it.
            if (group.mode == Group.Mode.or || status.firedRuleIds.containsAll(group.ruleIds)) {
                status.finishTime = now;
                visits.add(group);
                // Times are in milliseconds. For example, with an interval of 60000 and the last
                // reaction at 100000, a completion at 130000 still counts as a visit but fires
                // nothing, while one at 160000 fires all the group's reactions.
                if (now - status.lastReactionTime >= group.interval) {
                    status.lastReactionTime = now;
                    for (Reaction reaction : Reaction.getReactionsForGroupId(group.id)) {
                        reaction.triggerTime = now;
                        reactions.add(reaction);
                        // The rule's type name is passed as the feed source for the reaction's
                        // message.
                        fireReaction(reaction, rule.type.name());
                    }
                }
            }
            // Saved on every path that reaches this point, whether the group finished or not.
            ProximityBaseModel.createOrUpdate(status);
        }

        // The lists are complete before the location request, which receives them together with
        // this manager.
        LocationRequestUtil.requestLocationClient(context, new ProximityLocationCallback(this, started, logEntries, reactions, visits));
    }

    /**
     * A live reaction's message is fetched from the presence server first; either way the message
     * goes into the on-site news feed and is notified.
     */
    public final void fireReaction(Reaction reaction, String feedSource) {
        // A live reaction's text comes from the server; any other reaction goes straight to the
        // callback's onSuccess with its stored data.
        if (reaction.live) {
            ProximityClient.retrieveLiveMessage(reaction, new ReactionMessageCallback(feedSource));
        } else {
            new ReactionMessageCallback(feedSource).onSuccess(reaction);
        }
    }

    /**
     * Notifies an on-site message stored as the news item with this id; a tap opens the item.
     */
    public static void notifyNewMessage(long id, String message, int appId) {
        Context context = ContextHelper.getApplicationContext();
        // The news item id is narrowed to int and used both as the notification id and as the
        // request code. A new message with the same id therefore replaces the earlier
        // notification, and FLAG_UPDATE_CURRENT updates its pending intent.
        Intent intent = NewsDetailActivity.createIntent(context, id, appId);
        notify(context, (int) id, message, PendingIntent.getActivity(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Posts a notification of the festival on the on-site channel.
     */
    public static void notify(Context context, int id, String message, PendingIntent contentIntent) {
        // The channel is ensured before every post, so it already exists for the first one.
        NotificationChannelUtils.createNotificationChannel(context, ON_SITE_CHANNEL_ID, context.getString(R.string.presence));
        // Uses the festival name as the title. BigTextStyle shows a long message in full when
        // expanded, and auto cancel removes the notification when it is tapped.
        Notification notification = new NotificationCompat.Builder(context, ON_SITE_CHANNEL_ID)
                .setSmallIcon(R.drawable.status_bar_ic)
                .setContentTitle(PreferencesFactory.getGlobalPreferences().getFestivalName())
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat.from(context).notify(id, notification);
    }
}
