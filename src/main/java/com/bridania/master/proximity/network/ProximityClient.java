/*
 * Talks to the presence service for the current exposition over RxJava: getProximity downloads the
 * configuration, postLogs reports triggered rules, groups and reactions, and retrieveLiveMessage
 * fetches one reaction's live message. Each request runs on a new thread and delivers its result
 * on the Android main thread. Every request carries the same user-agent, versioned accept header
 * and presence token taken from the static fields. When postLogs fails, its JSON body is written
 * to a file whose name starts with failed_presence_logs. postFailedLogs later merges all such
 * files into one request and deletes them only when that request succeeds.
 */
package com.bridania.master.proximity.network;

import android.content.Context;
import android.location.Location;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.DeviceInfo;
import com.bridania.master.util.Utils;

import text.concat.builder.helper.MessageBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProximityClient {

    /**
     * Static fields initialise in textual order, so these three values exist before the URLs below
     * are built from them; all are read once at class load and never refreshed.
     */
    public final static long presenceExpoId = Utils.getPresenceExpoId();
    public final static String presenceToken = Utils.getPresenceToken();
    public final static String presenceUrl = Utils.getPresenceUrl();
	/**
	 * Configuration endpoint for the exposition id above, fixed for the life of the process.
	 */
	public final static String configurationsUrl = MessageBuilder.build(new StringBuilder().append(presenceUrl).append("expositions/"), presenceExpoId, "/configurations");
    /**
     * retrieveLiveMessage appends a reaction id directly to this value, which is why it carries
     * the trailing slash.
     */
    public final static String liveMessagesUrl = MessageBuilder.build(new StringBuilder().append(presenceUrl).append("expositions/"), presenceExpoId,"/live_messages/");
    /**
     * Shared by postLogs and postFailedLogs, so fresh and retried reports reach the same endpoint.
     */
    public final static String logsUrl = MessageBuilder.build(new StringBuilder().append(presenceUrl).append("expositions/"), presenceExpoId,"/logs");

    /**
     * Get Proximity configurations for the current Exposition
     */
    public static void getProximity(final ProximityResponseCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
        headers.put("accept", "application/vnd.bridania.presence.v2+json");
        headers.put("Authorization", presenceToken);
        // Sends the stored etag so the server can tell whether the configuration changed; the
        // stored value is replaced only after a successful reply with a body.
        headers.put("If-None-Match", PreferencesFactory.getActiveAppPreferences().getPresenceConfigurationEtag());

        FestApiClient.getInstance().getService().getPresenceInfo(configurationsUrl, headers)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if(response.isSuccessful() && response.body() != null){
                        // The etag is stored before the body is parsed; if the JSONObject
                        // constructor throws, RxJava routes the exception to the error consumer,
                        // which reports onFailure.
                        String etag = response.headers().get("Etag");
                        PreferencesFactory.getActiveAppPreferences().setPresenceConfigurationEtag(etag);
                        callback.onSuccess(new JSONObject(response.body()));
                    } else {
                        // Failures carry no detail: the code is always -1 with an empty message
                        // and object, both here and on a transport error.
                        callback.onFailure(-1, "", new JSONObject());
                    }
                }, error -> callback.onFailure(-1, "", new JSONObject()));
    }

    /**
     * Tries to resend failed logs.
     * Merges all cached rules, groups and reactions that failed into one request.
     */
    public static void postFailedLogs(Context context) {
        // Without a network the cached files are left untouched for a later call.
        if (!Utils.hasNetwork(context)) {
            return;
        }
        File directory = context.getFilesDir();
        // list() is null when the directory can't be read, and the loop below needs its entries.
        if (directory == null || directory.list() == null) {
            return;
        }

        boolean containsFailedLogs = false;

        JSONObject json = new JSONObject();
        JSONArray rules = new JSONArray();
        JSONArray groups = new JSONArray();
        JSONArray reactions = new JSONArray();

        for (String fileName : directory.list()) {
            // Only files written by postLogs on failure match this prefix; other app files are
            // ignored.
            if (fileName.startsWith("failed_presence_logs")) {
                try {
                    String file = Utils.getStringFromCacheFile(context, fileName);

                    // A file that can't be read is deleted and the method returns at once, so
                    // nothing is sent now and any files not yet merged wait for the next call.
                    if (file == null) {
                        context.deleteFile(fileName);
                        return;
                    }

                    JSONObject oldJson = new JSONObject(file);

                    // All three arrays are fetched before any item is copied, so a file missing
                    // one key throws here, adds nothing to the request and stays on disk.
                    JSONArray oldRules = oldJson.getJSONArray("rules");
                    JSONArray oldGroups = oldJson.getJSONArray("groups");
                    JSONArray oldReactions = oldJson.getJSONArray("reactions");

                    // Merging appends in directory-listing order: two files holding 2 and 3 rules
                    // give one request with 5 rules.
                    for (int i=0; i<oldRules.length(); i++) {
                        rules.put(oldRules.get(i));
                    }

                    for (int i=0; i<oldGroups.length(); i++){
                        groups.put(oldGroups.get(i));
                    }

                    for (int i=0; i<oldReactions.length(); i++) {
                        reactions.put(oldReactions.get(i));
                    }
                    // Set only after a file has merged completely, so a run in which every file
                    // fails to parse sends nothing.
                    containsFailedLogs = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!containsFailedLogs) {
            return;
        }

        try {
            json.put("rules", rules);
            json.put("groups", groups);
            json.put("reactions", reactions);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Map<String, String> map = new HashMap<>();

        final String useragentKey = DeviceInfo.getUserAgentKeyString();
        final String useragentValue = DeviceInfo.getUserAgentValueString();

        map.put(useragentKey, useragentValue);
        map.put("Content-Type", "application/json");
        map.put("accept", "application/vnd.bridania.presence.v2+json");
        map.put("Authorization", presenceToken);

        // One POST carries every merged entry; the files are removed only if it succeeds with a
        // body, so after any failure all of them remain for the next retry.
        FestApiClient.getInstance().getService().postPresenceLogs(logsUrl, map, json.toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if(response.isSuccessful() && response.body() != null){
                        // The directory is listed again at reply time, and every file with the
                        // prefix found then is deleted.
                        for (String fileName : directory.list()) {
                            if (fileName.startsWith("failed_presence_logs")) {
                                context.deleteFile(fileName);
                            }
                        }
                    }
                }, error -> {
                    // Ignore error, fail silently if the network call fails.
                });
    }
    /***
     * Post Triggered Rules, Groups and Reactions
     */
    public static void postLogs(ArrayList<Rule> rules, ArrayList<Reaction> reactions, ArrayList<Group> groups,
                                Location lastLocation, final ProximityResponseCallback callback) {

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonRules = new JSONArray();
        JSONArray jsonGroups = new JSONArray();
        JSONArray jsonReactions = new JSONArray();

        // Each list becomes an array of per-model reports that all share the same last location.
        addReports(jsonRules, rules, lastLocation);
        addReports(jsonReactions, reactions, lastLocation);
        addReports(jsonGroups, groups, lastLocation);

        // Same key layout that postFailedLogs reads back from saved files, so a failed body can be
        // merged later.
        try {
            jsonObject.put("rules", jsonRules);
            jsonObject.put("groups", jsonGroups);
            jsonObject.put("reactions", jsonReactions);
        } catch (JSONException e) {}

        Map<String, String> map = new HashMap<>();

        final String useragentKey = DeviceInfo.getUserAgentKeyString();
        final String useragentValue = DeviceInfo.getUserAgentValueString();

        map.put(useragentKey, useragentValue);
        map.put("Content-Type", "application/json");
        map.put("accept", "application/vnd.bridania.presence.v2+json");
        map.put("Authorization", presenceToken);

            // jsonObject is captured by both handlers so the exact body sent can be saved if the
            // request fails.
            FestApiClient.getInstance().getService().postPresenceLogs(logsUrl, map, jsonObject.toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if(response.isSuccessful()){
                        // Success reports an empty object; the reply body is not passed on.
                        callback.onSuccess(new JSONObject());
                    } else {
                        // Save the failure for a re-attempt later on.
                        final String fileName = MessageBuilder.newBuilder("failed_presence_logs_").append(System.currentTimeMillis()).toString();
                        // The application context is used because this method receives none.
                        Utils.saveToCacheFile(ContextHelper.getApplicationContext(), fileName, jsonObject.toString());
                        callback.onFailure(-1, "", new JSONObject());
                    }
                }, error -> {
                    // Save the failure for a re-attempt later on.
                    final String fileName = MessageBuilder.newBuilder("failed_presence_logs_").append(System.currentTimeMillis()).toString();
                    Utils.saveToCacheFile(ContextHelper.getApplicationContext(), fileName, jsonObject.toString());
                    callback.onFailure(-1, "", new JSONObject());
                });
    }

    public static void retrieveLiveMessage(Reaction reaction, final LiveMsgRetrieverCallback callback) {
        Map<String, String> map = new HashMap<>();

        final String useragentKey = DeviceInfo.getUserAgentKeyString();
        final String useragentValue = DeviceInfo.getUserAgentValueString();

        map.put(useragentKey, useragentValue);
        map.put("Content-Type", "application/json");
        map.put("accept", "application/vnd.bridania.presence.v2+json");
        map.put("Authorization", presenceToken);
        // For example, a reaction id of 42 yields liveMessagesUrl followed directly by 42.
        final String url = liveMessagesUrl + reaction.id;

        FestApiClient.getInstance().getService().fetchLiveMessage(url, map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A 204 reply calls neither callback; any unsuccessful status code
                    // reports a failure.
                    if (response.code() == 204 && response.body() != null) {
                        // Do nothing for 204 No Content.
                    } else if(response.isSuccessful() && response.body() != null) {
                        // A body that isn't valid JSON makes the constructor throw; RxJava then
                        // calls the error consumer, which reports onFailure.
                        callback.onSuccess(Reaction.fromJson(new JSONObject(response.body())));
                    } else if (!response.isSuccessful()) {
                        callback.onFailure();
                    }
                }, error -> callback.onFailure());
    }

    /**
     * Appends one report per model in list order, each built by the model's createReport with the
     * same location; an empty list leaves the array unchanged.
     */
    public static void addReports(final JSONArray array, final ArrayList<? extends ProximityBaseModel> models, final Location lastLocation) {
        for (int i=0; i<models.size(); i++) {
            array.put(models.get(i).createReport(lastLocation));
        }
    }

    /*---------------------------------------------  HELPER INTERFACES ---------------------------------------------------------*/

    public interface ProximityResponseCallback {
        void onSuccess(JSONObject jsonObject);

        /**
         * In this class code is always -1, message is empty and responseBody is an empty object.
         */
        void onFailure(int code, String message, JSONObject responseBody);
    }

    public interface LiveMsgRetrieverCallback {
        /**
         * Receives the reaction parsed from the live message reply.
         */
        void onSuccess(Reaction reaction);

        /**
         * Called on an unsuccessful status or on a transport or parsing error.
         */
        void onFailure();
    }

}
