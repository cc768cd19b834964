/*
 * Builds a link-shortener request for a profile, shows a blocking progress dialog while the
 * request runs off the main thread, and on success opens the system share chooser with the short
 * link as plain text. The dialog is kept in a field so the result callbacks can reach it, and
 * every outcome (success, non-successful response or error) dismisses it.
 */
package com.bridania.master.share;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileModel;
import com.bridania.master.util.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class Share {

    public static final String TAG = "Share";
    /**
     * Created anew by each shareModel call; the callbacks dismiss whichever dialog the field holds
     * when they run.
     */
    public LoadingDialog loadingDialog;

    public Share() {
    }

    public Disposable shareModel(final Context context, final ProfileModel profile) {
        loadingDialog = new LoadingDialog(context);
        // Not cancelable, so the user cannot close it while the request is pending; only the
        // subscription callbacks close it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        String signature = "YOUR_YOURLS_SIGNATURE";
        String yourlsBaseUrl = PreferencesFactory.getGlobalPreferences().getShortUrlHost("http://shortener.example");
        String yourlsApi = "/yourls-api.php";
        // The long link is the share host followed by appId/type/id, so app 7, type "event" and id
        // 42 end in "/7/event/42". It is passed as the url query parameter after signature, action
        // and format=json.
        String url = yourlsBaseUrl + yourlsApi
                + "?signature=" + signature
                + "&action=shorturl"
                + "&format=json"
                + "&url=http://share.example/" +
                new StringBuilder().append(PreferencesFactory.getActiveAppPreferences().getAppId()).append("/")
                        .append(profile.getType())
                        .append("/")
                        .append(profile.getId())
                        .toString();

        // The request runs on a new thread and results arrive on the main thread, where the dialog
        // and startActivity must be used. The caller can dispose the returned Disposable to stop
        // listening.
        return FestApiClient
                .getInstance()
                .getService()
                .shortenUrl(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()){
                        loadingDialog.dismiss();
                        // The body is parsed as JSON, and the short link is read from its
                        // "shorturl" key.
                        JSONObject jsonObject =  new JSONObject(response.body());
                        String shareUrl = jsonObject.getString("shorturl");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                        // A null chooser title leaves the system's default prompt in place.
                        context.startActivity(Intent
                                .createChooser(sendIntent, null));
                    } else {loadingDialog.dismiss();}
        }, throwable -> loadingDialog.dismiss());
    }
}
