/*
 * Sets up the CoLocator SDK and links this device's push endpoint to it. init picks the SDK URL
 * from preferences, with a host derived from the token as the fallback. It then turns on debugging
 * and registers the notification channel and notification info used by the SDK's service.
 * setDeviceEndpoint asks the festival API for an endpoint for the device token and stores it as a
 * CoLocator alias. It records success or failure in the active app preferences.
 */
package com.bridania.master.colocator;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.pelvevik.androidcolocator.CoLocator;

import org.json.JSONObject;

public class CoLocatorManager {

    public static void init(Application application, String token) {

        // For example, a token of "abc" gives "abc.colocator.net:443/socket", which is passed as
        // the fallback to getCoLocatorUrl.
        String defaultCoLocatorUrl = token + ".colocator.net:443/socket";
        CoLocator.init(application, PreferencesFactory.getActiveAppPreferences().getCoLocatorUrl(defaultCoLocatorUrl), token);
        CoLocator.setDebugging(true);

        String festName = PreferencesFactory.getGlobalPreferences().getFestivalName();

        final String CO_LOCATOR_CHANNEL_ID = "colocator";

        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O onward. Creating the same id again on a
        // later init does not duplicate it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            //Creation of notification channel:
            NotificationChannel channel =
                    new NotificationChannel(CO_LOCATOR_CHANNEL_ID, "CoLocator", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        // The channel id has to match the one created above for the service notification to appear
        // in that channel.
        CoLocator.setServiceNotificationInfo(application, festName, R.drawable.status_bar_ic, CO_LOCATOR_CHANNEL_ID);

    }

    public static Disposable setDeviceEndpoint(String deviceToken, String applicationId){

        // Stays null if building the request throws, so callers must handle a null return.
        // Otherwise the caller owns the subscription.
        Disposable disposable = null;

        try {
            JSONObject params = new JSONObject();
            params.put("deviceToken", deviceToken);
            params.put("udid", applicationId);

            // Work runs on a new thread and results come back on the main thread. A network error
            // reaches the throwable consumer, which records false.
            disposable = FestApiClient
                    .getInstance()
                    .getService()
                    .getDeviceArn(params.toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // Only a successful response stores the body as the "snsEndpoint" alias
                        // and marks the token as posted. Any other status records false.
                        if (response.isSuccessful()) {

                            String endpoint = response.body();

                            CoLocator.instance().setAlias("snsEndpoint", endpoint);
                            PreferencesFactory.getActiveAppPreferences().postedTokenToCoLocator(true);

                        } else {
                            PreferencesFactory.getActiveAppPreferences().postedTokenToCoLocator(false);
                        }
                    }, throwable -> PreferencesFactory.getActiveAppPreferences().postedTokenToCoLocator(false));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return disposable;
    }

}
