/*
 * Receives Google Cloud Messaging pushes and turns them into system notifications, in most cases
 * also storing a News row in an app database. onMessageReceived takes one of three paths. A test
 * message is shown at once under a fixed id. An Amazon Pinpoint message becomes a News item built
 * on the device. A regular message carries the item's fields in its data. Items with a deep link
 * go through handleDeepLink, which saves into the link's app and may first fetch the linked model;
 * other items open news detail or a web page. sendNotification picks a channel from the push tag,
 * shows the notification and posts pushReceivedEvent on the EventBus.
 */
package com.bridania.master.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestModel;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.deeplink.DeepLink;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.NotificationChannelUtils;
import com.bridania.master.web.WebActivity;
import com.google.android.gms.gcm.GcmListenerService;

import support.text.format.util.MessageBuilder;

import org.greenrobot.eventbus.EventBus;

public class GCMIntentService extends GcmListenerService {

    /**
     * Set from the message's push_tag_id and read by the sendNotification calls in
     * onMessageReceived and in handleDeepLink's callback to choose the notification channel.
     */
    public PushTag pushTag = null;

    /**
     * Posted with no payload after each shown notification, so subscribers only learn that one
     * arrived.
     */
    public static class pushReceivedEvent { }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The test-message key takes priority over all other fields: its text is shown under a
        // fixed title, nothing is stored and the method returns.
        if (data.getString("bridania_test_message") != null) {
            final String bridaniaMessage = data.getString("bridania_test_message");

            final NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            final String defaultPushChannelId = getString(R.string.default_push_channel_id);
            final String defaultChannelName = getString(R.string.default_push_channel_name);
            NotificationChannelUtils.createNotificationChannel(this, defaultPushChannelId, defaultChannelName);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, defaultPushChannelId)
                    .setSmallIcon(R.drawable.status_bar_ic)
                    .setContentTitle("Bridania Test Message")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(bridaniaMessage))
                    .setContentText(bridaniaMessage);

            // Because the id 99 is fixed, each new test message replaces the previous one instead
            // of stacking.
            mNotificationManager.notify(99, builder.build());

            return;
        }

        final String title = data.getString("title", null);
        final String deepLink = data.getString("deeplink", null);
        final String message = data.getString("message", null);
        final String id_str = data.getString("push_id", null);
        final String tagId = data.getString("push_tag_id", null);
        final String deviceType = data.getString("device_type", null);
        final String feedId = data.getString("app_feed_id", null);
        final String appId = data.getString("app_id", null);
        final String createdDate = data.getString("created_date", null);
        final String segmentedNotification = data.getString("is_segmented", null);

        boolean isSegmentedPushNotification = false;

        // Boolean.valueOf gives true only for "true" in any letter case; any other text leaves the
        // push unsegmented.
        if (segmentedNotification != null) {
            try {
                isSegmentedPushNotification = Boolean.valueOf(segmentedNotification);
            } catch (Exception e) {
                //could not parse bool
            }
        }

        final GlobalPreferences globalPreferences = PreferencesFactory.getGlobalPreferences();

        //check for amazon pinpoint push
        String amazonTitle = data.getString("pinpoint.notification.title");

        // Pinpoint messages are recognised by a non-empty title key, and they bypass both the
        // push-enabled check and the required-field check of the regular path.
        if (amazonTitle != null && !amazonTitle.isEmpty()) {
            int activeAppId = globalPreferences.getActiveAppId();
            String amazonBody = data.getString("pinpoint.notification.body");
            String amazonUrl = data.getString("pinpoint.url");
            String amazonDeeplink = data.getString("pinpoint.deeplink");

            // When from is "pinpoint.opened", nothing is stored or shown.
            if (!from.equals("pinpoint.opened")) {
                //make new or find a feed for amazon pinpoint
                long amazonFeedId = ModelQueries.getPushFeedId(activeAppId);
                // The current time in seconds is both the created date and, negated, the id. For
                // example, 12345 seconds gives id -12345, and sendNotification uses that same
                // number as the notification id.
                long id = System.currentTimeMillis() / 1000;
                News amazonNewsItem = new News();
                amazonNewsItem.setTitle(amazonTitle);
                amazonNewsItem.setText(amazonBody);
                amazonNewsItem.setCreatedDate(id);
                amazonNewsItem.setId(id * -1);
                amazonNewsItem.setFeedId(amazonFeedId);
                amazonNewsItem.setDeviceType("");

                // A URL opens the web activity; failing that, a deep link goes through
                // handleDeepLink, which gets the Pinpoint title as the intent's message extra and
                // the festival name as the notification title. Otherwise the item opens in news
                // detail.
                if (amazonUrl != null && !amazonUrl.isEmpty()) {
                    // create our web intent
                    Intent intent = createUrlIntent(amazonUrl);

                    amazonNewsItem.setUrl(amazonUrl);
                    addNewsItemToDb(amazonNewsItem, activeAppId);
                    // Here the Pinpoint title heads the notification and the body is its text,
                    // unlike the regular path, which uses the festival name as title.
                    sendNotification(intent, amazonTitle, amazonNewsItem.getText(), amazonNewsItem.getId(), null);
                } else if (amazonDeeplink != null && !amazonDeeplink.isEmpty()){
                    handleDeepLink(amazonNewsItem, amazonDeeplink, amazonTitle, getNotificationTitle());
                } else {
                    Intent intent = createNewsIntent(amazonNewsItem.getId(), activeAppId);

                    addNewsItemToDb(amazonNewsItem, activeAppId);
                    sendNotification(intent, amazonTitle, amazonNewsItem.getText(), amazonNewsItem.getId(), null);
                }
            }

        } else {
            // Regular pushes are dropped when push notifications are turned off in the global
            // preferences.
            if(!arePushNotificationsEnabled()){
                return;
            }

            // app_id, app_feed_id and created_date are required; if any one is missing, the
            // message is ignored and no notification is shown.
            boolean isError = appId == null || feedId == null || createdDate == null;

            if(isError){
                return;
            }

            final Long feedIdLong = Long.valueOf(feedId);
            final int appIdInt = Integer.valueOf(appId);

            if (tagId != null){
                try {
                    pushTag = PushTag.getTagFromId(Long.valueOf(tagId));
                } catch (Exception e) {
                    MessageBuilder.log("PushTag not found: ", tagId);
                }
            }

            // When push_id is absent or not a number, pushId stays 0, so both the news item and
            // the notification use id 0.
            long pushId = 0;
            if (id_str != null) {
                try {
                    pushId = Long.valueOf(id_str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The festival name is the notification's title and the push's own title is its text;
            // message is kept only in the stored News row.
            final String notificationTitle = getNotificationTitle();
            final long id = Long.valueOf(createdDate);

            News newsItem = new News();
            newsItem.setTitle(title);
            newsItem.setText(message);
            newsItem.setCreatedDate(id);
            newsItem.setId(pushId);
            newsItem.setFeedId(feedIdLong);
            newsItem.setDeviceType(deviceType);
            newsItem.setIsSegmentedPush(isSegmentedPushNotification);

            // A non-empty deeplink sends the item through handleDeepLink; otherwise it opens news
            // detail. In that second case the notification is posted before the row is inserted,
            // the reverse of the Pinpoint order.
            if (deepLink !=  null && !deepLink.isEmpty()) {
                handleDeepLink(newsItem, deepLink, title, notificationTitle);
            } else {
                Intent intent = createNewsIntent(newsItem.getId(), appIdInt);

                sendNotification(intent, notificationTitle, newsItem.getTitle(), newsItem.getId(), pushTag);

                addNewsItemToDb(newsItem, appIdInt);
            }
        }
    }

    public String getNotificationTitle(){
        return PreferencesFactory.getGlobalPreferences().getFestivalName();
    }

    public boolean arePushNotificationsEnabled(){
        return PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled();
    }

    public Intent createNewsIntent(long newsId, int appId){
        return NewsDetailActivity.createIntent(this, newsId, appId);
    }

    public Intent createDeepLinkIntent(String deepLinkUri, String message){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, DeepLinkActivity.class);
        intent.putExtra("message", message);
        intent.setData(Uri.parse(deepLinkUri));

        return intent;
    }

    public Intent createUrlIntent(String url) {
        Intent webIntent = new Intent(getApplicationContext(), WebActivity.class);
        webIntent.putExtra("webview_url", url);
        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return webIntent;
    }

    /**
     * The app id selects the database, so a deep-linked item goes into the link's app rather than
     * the app named in the message.
     */
    public void addNewsItemToDb(News newsItem, int appId) {
        final int noOverwriteConflict = 4;

        final ContentValues cv = newsItem.getContentValues(new ContentValues());

        // add news item to db
        DatabaseFactory.getAppDatabase(appId).insertWithOnConflict("News", cv, noOverwriteConflict);
    }

    /**
     * Records the URI on the item, then parses it into a DeepLink; if parsing throws, the method
     * returns before anything is stored or shown. A FestModel link whose id query parameter names
     * an item not yet on the device is fetched and saved first, and the notification is posted
     * only in the fetch callback. Every other link is notified at once.
     */
    public final void handleDeepLink(final News newsItem, String deepLinkUri, String title, String notificationTitle){
        newsItem.setDeepLinkUri(deepLinkUri);

        Uri uri = Uri.parse(deepLinkUri);

        DeepLink deepLink;

        try {
            deepLink = new DeepLink(uri);
        } catch (Exception ex) {
            return;
        }

        addNewsItemToDb(newsItem, deepLink.getAppId());

        Intent intent = createDeepLinkIntent(newsItem.getDeepLinkUrl(), title);

        if(deepLink.isFestModel()) {
            long id = Long.parseLong(uri.getQueryParameter("id"));
            if (!ModelQueries.doesItemExistOnDevice(deepLink.getModel(), id)) {
                FestApiClient.getInstance().fetchAndSaveItem(deepLink.getModel(), id, deepLink.getAppId(), new FestApiClient.FestApiCallback() {
                    @Override
                    public void onComplete(FestModel item) {
                        sendNotification(intent, notificationTitle, newsItem.getTitle(), newsItem.getId(), pushTag);
                    }
                });
            } else {
                sendNotification(intent, notificationTitle, newsItem.getTitle(), newsItem.getId(), pushTag);
            }
        } else {
            sendNotification(intent, notificationTitle, newsItem.getTitle(), newsItem.getId(), pushTag);
        }
    }

    /**
     * addNextIntentWithParentStack puts the manifest parents of the target under it, so back from
     * the opened screen leads to its parent. FLAG_UPDATE_CURRENT gives an existing pending intent
     * with the same request code the new intent's extras.
     */
    public void sendNotification(Intent intent, String contentTitle, String contentText, long pushId, PushTag pushTag) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);

        int FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
        // The request code follows the notification id, so each shown notification keeps its own
        // intent extras.
        PendingIntent pi = stackBuilder.getPendingIntent((int) pushId, FLAG);

        // A null text still builds the pending intent but shows no notification and posts no
        // event, e.g. a regular push without a title field.
        if (contentText == null) {
            return;
        }

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        final String defaultPushChannelId = getString(R.string.default_push_channel_id);
        final String defaultChannelName = getString(R.string.default_push_channel_name);

        String channelId = defaultPushChannelId;
        String channelName = defaultChannelName;

        // With a tag, the channel id is the tag's name and the visible channel name is its display
        // name; without one, the default push channel from resources is used.
        if (pushTag != null) {
            channelId = pushTag.getName();
            channelName = pushTag.getDisplayName();
        }

        NotificationChannelUtils.createNotificationChannel(this, channelId, channelName);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.status_bar_ic)
                        .setContentTitle(contentTitle)
                        .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(contentText))
                        .setContentText(contentText)
                        .setAutoCancel(true);

        mBuilder.setContentIntent(pi);

        Notification n = mBuilder.build();

        // Sound, vibration and auto-cancel are set on the built notification as well as through
        // the builder.
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_VIBRATE;
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        // The cast keeps the low 32 bits of pushId, so 5 stays 5; a later notification with the
        // same id replaces this one.
        mNotificationManager.notify((int)pushId, n);

        EventBus.getDefault().post(new pushReceivedEvent());
    }
}
