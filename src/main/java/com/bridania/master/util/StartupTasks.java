/*
 * Runs two background jobs at startup. One refreshes the tab-activity JSON files listed in global
 * preferences. The other gathers locally changed ("dirty") user records and device details into
 * one JSON payload and posts it to the server. The upload job keeps every record it put in the
 * payload in a list, and clears their dirty flags only after an HTTP 200 reply; any earlier
 * failure leaves them dirty to be resent on a later run. A static volatile flag makes a run that
 * starts while another is marked in progress return at once.
 */
package com.bridania.master.util;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;

import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.userdb.SelectedCategory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartupTasks {

    /**
     * Constructing an instance is what starts both jobs; the object itself keeps no state.
     */
    public StartupTasks() {
        Utils.executeSafely(new TabActivityUpdateTask());
        Utils.executeSafely(new UserDataUploadTask());
    }

    /**
     * Each file name in the global tab-activity list becomes an AssetFile for the active app id,
     * the "tab_activities" folder and the best-matching language, and FileFetcher is asked to
     * refresh it; a null list means nothing is fetched.
     */
    public static class TabActivityUpdateTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {

            List<String> tabActivityList = PreferencesFactory.getGlobalPreferences().getTabActivityFileNameArray();
            // Read once before the loop, so every file in this run uses the same app id.
            int appId = PreferencesFactory.getActiveAppPreferences().getAppId();
            if (tabActivityList != null) {
                for (String fileName : tabActivityList) {
                    AssetFile assetFile = new AssetFile();
                    assetFile.setAppId(appId);
                    assetFile.setFileName(fileName);
                    assetFile.setS3FolderName("tab_activities");
                    assetFile.setLanguageCode(LanguageUtils.getBestMatchLanguage());

                    // A failed refresh changes nothing else.
                    FileFetcher.refreshJsonFile(ContextHelper.getApplicationContext(), assetFile);
                }
            }

            // The task returns no result, and onPostExecute is not overridden, so nothing runs on
            // completion.
            return null;
        }
    }

    public static class UserDataUploadTask extends AsyncTask<Object, Object, Object> {

        /**
         * Shared by all instances; set at the start of doInBackground and reset to false on every
         * return path, success or failure, so a later run can proceed.
         */
        public static volatile boolean uploadInProgress = false;

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Void doInBackground(Object... params) {

            // A run that finds the flag set returns without reading, sending or clearing any dirty
            // data.
            if (uploadInProgress)
                return null;
            uploadInProgress = true;

            // Create variables to hold all user data
            JSONObject data;
            // These lists record exactly what went into the payload; they are walked only after a
            // 200 reply, so the flags cleared are those of the records that were sent.
            ArrayList<ArtistLike> artistlikeList = new ArrayList<ArtistLike>();
            List<ScheduledEvent> scheduleList = new ArrayList<ScheduledEvent>();
            List<MapPinItemSaved> mapList = new ArrayList<MapPinItemSaved>();
            List<POI> poiList = new ArrayList<POI>();
            ArrayList<SelectedCategory> selectedCategories = new ArrayList<SelectedCategory>();

            try {
                // Get basic info and identifiers
                String deviceId = PreferencesFactory.getGlobalPreferences().getDeviceId();
                String facebookId = FacebookUtil.getFacebookId();
                // The advertising id lookup can throw; any exception inside this try block resets
                // the flag and ends the run with nothing sent.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ContextHelper.getApplicationContext());
                String adId = adInfo.getId();
                String gcmRegistrationId = PreferencesFactory.getGCMPreferences().getGCMRegistrationId();
                boolean isFacebookLogged = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();

                data = new JSONObject();
                // The top-level object carries AppId and AppDeviceTypeId beside AllPackets, which
                // is added only once every packet is built.
                data.put("AppId", PreferencesFactory.getGlobalPreferences().getActiveAppId());
                data.put("AppDeviceTypeId", PreferencesFactory.getGlobalPreferences().getAppDeviceType());

                JSONObject packets = new JSONObject();

                // Artist like information
                JSONObject artistLikePackets = new JSONObject();
                JSONArray likes = new JSONArray();

                Database userDatabase = DatabaseFactory.getUserDatabase();
                // Each dirty artist id becomes one like entry holding ArtistId, IsLike as 1 or 0,
                // and PhoneDateUnix; for example, a liked artist with id 42 yields
                // {"ArtistId":42,"IsLike":1,...}.
                List<Long> allDirtyArtistIds = ArtistLike.getDirtyArtists(userDatabase);
                for (long id : allDirtyArtistIds) {
                    ArtistLike artistLike = new ArtistLike(id);
                    artistlikeList.add(artistLike);
                    JSONObject like = new JSONObject();
                    // A second ArtistLike is built from the same id, and the liked state and time
                    // are read from that object rather than from the one kept in the list.
                    final ArtistLike newLike = new ArtistLike(artistLike.getId());
                    like.put("ArtistId", artistLike.getId());
                    like.put("IsLike", newLike.isLiked() ? 1 : 0);
                    like.put("PhoneDateUnix", newLike.getLikedTime());
                    likes.put(like);
                }

                JSONObject mapPin = new JSONObject();
                JSONArray mapPinLikes = new JSONArray();

                // Map pin favourites come from the app database, not the user database; the
                // favourite state and time are read from the model returned by
                // ModelCore.requestModel, while the POI built in the loop is kept only to clear
                // its flag later.
                List<Long> allDirtyMapPinItemIds = POI.getAllDirtyMapPinItemIds(DatabaseFactory.getAppDatabase());
                for (long mapPinItemId : allDirtyMapPinItemIds) {

                    POI POI = new POI(mapPinItemId);
                    poiList.add(POI);

                    JSONObject mapPinJson = new JSONObject();

                    ModelCore modelCore = ModelCore.getCore();
                    com.bridania.master.model.POI freshPOI = (com.bridania.master.model.POI) modelCore.requestModel(Model.ModelType.POI, mapPinItemId, false);
                    mapPinJson.put("IsLike", (freshPOI.isFavorited() ? 1 : 0));
                    mapPinJson.put("MapPinId", mapPinItemId);
                    mapPinJson.put("PhoneDateUnix", freshPOI.getLikedTime());
                    mapPinLikes.put(mapPinJson);
                }
                mapPin.put("LikePackets", mapPinLikes);
                packets.put("MapPinLikes", mapPin);

                // Add likes to packet list
                artistLikePackets.put("LikePackets", likes);
                artistLikePackets.put("Udid", deviceId);
                // FacebookId is added only when the user is logged in to Facebook; the My Menu
                // packet follows the same rule, and the schedule packet never carries it.
                if (isFacebookLogged) {
                    artistLikePackets.put("FacebookId", facebookId);
                }
                packets.put("Likes", artistLikePackets);

                // User My Menu Packet list
                JSONObject userMyMenuPackets = new JSONObject();
                JSONArray menuItems = new JSONArray();

                // With My Menu disabled, MapPinItemTries is still sent but with an empty
                // TryPackets array, and no tried items are collected, so none are cleared.
                if (PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled()) {
                    List<Long> allDirtyMenuItems = MapPinItemSaved.getDirtyMapPins(userDatabase);
                    if (allDirtyMenuItems != null) {

                        for (long mapPinItemId : allDirtyMenuItems) {
                            MapPinItemSaved saved = new MapPinItemSaved(mapPinItemId);
                            mapList.add(saved);

                            JSONObject menuItemJson = new JSONObject();
                            menuItemJson.put("MenuItemId", saved.getId());
                            menuItemJson.put("IsTry", saved.isTried() ? 1 : 0);
                            menuItemJson.put("PhoneDateUnix", saved.getTriedTime());
                            menuItems.put(menuItemJson);
                        }
                    }

                }

                userMyMenuPackets.put("TryPackets", menuItems);
                userMyMenuPackets.put("Udid", deviceId);
                if (isFacebookLogged) {
                    userMyMenuPackets.put("FacebookId", facebookId);
                }

                packets.put("MapPinItemTries", userMyMenuPackets);

                // Add schedule packets
                JSONObject eventLikePackets = new JSONObject();
                JSONArray events = new JSONArray();
                // Schedule entries carry EventId, IsScheduled as 1 or 0, and the scheduled time.
                List<Long> allDirtyEvents = ScheduledEvent.getDirtyEvents(userDatabase);
                for (long eventId : allDirtyEvents) {
                    ScheduledEvent ev = new ScheduledEvent(eventId);
                    scheduleList.add(ev);
                    JSONObject e = new JSONObject();
                    e.put("EventId", ev.getId());
                    e.put("IsScheduled", ev.isScheduled() ? 1 : 0);
                    e.put("PhoneDateUnix", ev.getScheduledTime());
                    events.put(e);
                }
                eventLikePackets.put("SchedulePackets", events);
                eventLikePackets.put("Udid", deviceId);
                packets.put("Schedule", eventLikePackets);

                //User Selected Category packets
                List<SelectedCategory> allDirtyCategories = ModelQueries.getDirtyCategories(userDatabase);

                // The Categories key appears only when at least one category is dirty; selected
                // ids go to Selected and the rest to Removed, so dirty categories 3 (selected) and
                // 5 (not selected) give Selected [3] and Removed [5].
                if (allDirtyCategories.size() > 0) {

                    JSONObject userSelectedCategoryPackets = new JSONObject();
                    JSONArray selected = new JSONArray();
                    JSONArray unselected = new JSONArray();

                    for (SelectedCategory category : allDirtyCategories) {
                        selectedCategories.add(category);
                        if (category.isSelected()) {
                            selected.put(category.getId());
                        } else {
                            unselected.put(category.getId());
                        }

                    }

                    userSelectedCategoryPackets.put("Selected", selected);
                    userSelectedCategoryPackets.put("Removed", unselected);

                    packets.put("Categories", userSelectedCategoryPackets);
                }

                // User Info packet
                JSONObject userInfoPacket = new JSONObject();

                if (isFacebookLogged) {
                    JSONObject fbUserInfo = new JSONObject();
                    fbUserInfo.put("UserId", facebookId);
                    fbUserInfo.put("Token", FacebookUtil.getAccessToken());
                    userInfoPacket.put("Facebook", fbUserInfo);
                }

                // Add in spotify info here
                String spotifyId = PreferencesFactory.getFestUserPreferences().getSpotifyId();
                // A Spotify entry is added only when a Spotify id is stored.
                if (spotifyId != null) {
                    JSONObject spotifyInfo = new JSONObject();
                    spotifyInfo.put("UserId", spotifyId);
                    spotifyInfo.put("Token", PreferencesFactory.getFestUserPreferences().getSpotifyToken());
                    userInfoPacket.put("Spotify", spotifyInfo);
                }
                userInfoPacket.put("Udid", deviceId);
                packets.put("UserInfo", userInfoPacket);

                // User device info
                JSONObject deviceInfoPacket = new JSONObject();

                // Without a citizen app token the push token is sent unconditionally; with one, it
                // is sent only if the push-notification permission is granted. An empty stored GCM
                // id falls back to GCMUtils.getRegistrationId().
                if ((PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() == null))
                    deviceInfoPacket.put("DeviceTokenId",(gcmRegistrationId.isEmpty()) ? GCMUtils.getRegistrationId() : gcmRegistrationId);
                else if((CitizenManager.hasCitizenPermission("PUSH_NOTIFICATIONS_ENABLED"))){
                    deviceInfoPacket.put("DeviceTokenId", (gcmRegistrationId.isEmpty()) ? GCMUtils.getRegistrationId() : gcmRegistrationId);
                }

                deviceInfoPacket.put("Udid", deviceId);


                // The advertising id follows the same citizen-token rule, gated by the
                // user-identifier permission.
                if ((PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() == null))
                    deviceInfoPacket.put("GoogAdId", adId);
                else if((CitizenManager.hasCitizenPermission("USER_IDENTIFIER_DATA_ENABLED"))){
                    deviceInfoPacket.put("GoogAdId", adId);
                }
                // IDFA is always sent as an empty string.
                deviceInfoPacket.put("IDFA", "");



                // Location
                final double lastKnownLatitude = PreferencesFactory.getGlobalPreferences().getLastKnownLatitude();
                final double lastKnownLongitude = PreferencesFactory.getGlobalPreferences().getLastKnownLongitude();
                // A coordinate of exactly 0 on either axis counts as no known location, and both
                // fields are left out.
                if (lastKnownLatitude != 0 && lastKnownLongitude != 0) {

                    if ((PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() == null))
                    {
                        deviceInfoPacket.put("Latitude", lastKnownLatitude);
                        deviceInfoPacket.put("Longitude", lastKnownLongitude);
                    }
                    else if((CitizenManager.hasCitizenPermission("LOCATION_TRACKING_ENABLED"))){
                        deviceInfoPacket.put("Latitude", lastKnownLatitude);
                        deviceInfoPacket.put("Longitude", lastKnownLongitude);
                    }
                }

                // Bluetooth
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // IsBluetooth is false when the device has no Bluetooth adapter as well as when it
                // is switched off.
                deviceInfoPacket.put("IsBluetooth", bluetoothAdapter != null && bluetoothAdapter.isEnabled());

                // Add device info packet
                packets.put("UserDeviceInfo", deviceInfoPacket);

                data.put("AllPackets", packets);

            } catch (JSONException e) {
                uploadInProgress = false;
                return null;
            } catch (Exception e) {
                uploadInProgress = false;
                return null;
            }

            // Every path that reaches this line has assigned data, since each catch above returns.
            String dataString = data.toString();

            // Start a post request with an entity
            HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
            // The server host setting is read for each upload.
            HttpPost postRequest = new HttpPost(PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Fest.svc/packet/post/");
            postRequest.addHeader("Content-Type", "text/plain");

            try {
                // The JSON text is sent as the raw body, with the text/plain Content-Type set
                // above.
                postRequest.setEntity(new StringEntity(dataString));
            } catch (UnsupportedEncodingException e2) {
                uploadInProgress = false;
                return null;
            }

            // Execute that guy and get a response code
            StatusLine responseStatus;
            try {
                // A network error or any other exception resets the flag and returns, leaving all
                // records dirty.
                HttpResponse execute = httpClient.execute(postRequest);
                responseStatus = execute.getStatusLine();
            } catch (IOException e1) {
                uploadInProgress = false;
                return null;
            } catch (Exception e) {
                uploadInProgress = false;
                return null;
            }

            // If response was bad, don't clear the dirty bit.
            if (responseStatus.getStatusCode() != 200) {

                String statusLine = "Response not OK. Status: ";
                statusLine += responseStatus.toString();

                // Any status other than 200, including other 2xx codes, counts as a failure, so
                // the records stay dirty and are resent on the next run.
                uploadInProgress = false;
                return null;
            }

            // Response was good; clear all of the dirty bits
            for (ScheduledEvent event : scheduleList) {
                // Only records gathered in this run are cleared; anything that became dirty after
                // the queries stays dirty.
                event.clearDirty();
            }

            for (ArtistLike artistlike : artistlikeList) {
                // As in the payload step, the artist flag is cleared through a fresh ArtistLike
                // built from the same id.
                final ArtistLike newLike = new ArtistLike(artistlike.getId());
                newLike.clearDirty();
            }

            for (MapPinItemSaved mapPinItem : mapList) {
                mapPinItem.clearDirty();
            }

            // These are the POI objects created from the app-database ids, not the model-core
            // copies whose state was sent.
            for (POI POI : poiList) {
                POI.clearDirty();
            }
            
            for (SelectedCategory category : selectedCategories) {
                // Unlike the other record types, categories take the user database as an argument
                // to clear their flag.
                category.clearDirty(DatabaseFactory.getUserDatabase());
            }

            // Reset on success too, so the next startup can upload again.
            uploadInProgress = false;
            return null;
        }
    }
}
