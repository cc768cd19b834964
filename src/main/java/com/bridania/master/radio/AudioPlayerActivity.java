/*
 * Fills one fragment slot with the audio player, a login screen or an error screen, chosen from
 * the type and data extras of the starting or a new intent. loadContent decides: no network shows
 * error 400, type 1 goes straight to the player, and other types need a stored token or else show
 * login. A login result arrives through onActivityResult, and an auth failure from the player
 * fragment triggers refreshToken, which renews the token, loads the user and shows the player
 * again. RxJava subscriptions gather in disposables and are disposed with the activity.
 */
package com.bridania.master.radio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyLoginFragment;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.util.Utils;

import common.text.builder.util.MessageBuilder;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AudioPlayerActivity extends BaseActivity implements AudioPlayerFragment.SpotifyAuthFailedListener,
        AudioPlayerFragment.OnErrorListener {

    public static final String TAG = "AudioPlayerActivity";
    /**
     * From the type extra, 0 when missing; 1 skips the token check, and every fragment created
     * here receives it.
     */
    public int contentType;
    public String contentData;
    /**
     * Exists only between onCreate and onDestroy, so refreshToken must run in that span.
     */
    public CompositeDisposable disposables;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_activity);

        disposables = new CompositeDisposable();

        Bundle extras = getIntent().getExtras();
        // Without extras nothing loads and the slot stays empty.
        if (extras != null) {
            contentType = extras.getInt("type");
            contentData = extras.getString("data");

            loadContent();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Same handling as onCreate so a reused activity reloads with the new extras; getIntent
        // still returns the first intent because setIntent is not called.
        if (extras != null) {
            contentType = extras.getInt("type");
            contentData = extras.getString("data");

            loadContent();
        }
    }

    @Override
    public void onDestroy() {
        disposables.dispose();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // Only this request code is handled; the helper stores the token from the result, then
            // the player or an error is shown.
            case 1138:
                SpotifyUtils.setSpotifyToken(requestCode, resultCode, intent, new SpotifyApiClient.OnGetSpotifyUserInfoListener() {
                    @Override
                    public void onFinished() {
                        showAudioPlayer();
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Only 403 swaps in the error screen; any other code leaves the current
                        // fragment showing.
                        if (errorCode == 403) {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame,
                                    AudioErrorFragment.newInstance(403, contentType));
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }
                });

                break;

            default:
                break;
        }

    }

    public void onClickRetry(View view) {
        // Reruns the same screen choice with the current extras.
        loadContent();
    }

    public final void loadContent() {
        // The network check comes first, so an offline device sees error 400 before any token
        // check.
        if (!Utils.hasNetwork(getApplicationContext())) {
            onError(400);
        } else if (contentType == 1) {
            showAudioPlayer();
        } else {
            if (PreferencesFactory.getFestUserPreferences().getSpotifyToken() == null) {
                showSpotifyLogin();
            } else {
                showAudioPlayer();
            }
        }
    }

    public void showAudioPlayer() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, AudioPlayerFragment.newInstance(contentType, contentData));
        // commitAllowingStateLoss lets the swap run even after state was saved, though it may be
        // lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showSpotifyLogin() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, new SpotifyLoginFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onError(int errorCode) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame,
                AudioErrorFragment.newInstance(errorCode, contentType));
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onSpotifyAuthFailed() {
        refreshToken();
    }

    public void refreshToken() {
        int appId = PreferencesFactory.getActiveAppPreferences().getAppId();
        String refreshToken = PreferencesFactory.getFestUserPreferences().getSpotifyRefreshToken();
        // Backend URL, app id and "/refresh" are joined directly; app id 7 gives the backend URL
        // followed by "7/refresh".
        String url = PreferencesFactory.getGlobalPreferences().getMusicBackendUrl() + appId + "/refresh";

        // Runs on a new thread: a failed refresh becomes an error, a successful one saves the new
        // tokens and requests the user with a Bearer header; results return on the main thread.
        Disposable refreshDisposable = FestApiClient.getInstance().getService()
                .getSpotifyRefreshToken(url, refreshToken)
                .subscribeOn(Schedulers.newThread())
                .flatMap(response -> {
                    if (response.isSuccessful()) {
                        RefreshResponse refreshResponse = response.body();
                        SpotifyUtils.saveRefreshResponse(refreshResponse);

                        return FestApiClient.getInstance().getService()
                                .getSpotifyUser(PreferencesFactory.getGlobalPreferences().getSpotifyApiUrl() + "me/",
                                        MessageBuilder.start("Bearer ").append(refreshResponse.getAccessToken()).toString());
                    } else {
                        return Single.error(new Throwable());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A failed user call shows 403, while any error in the chain, including a
                    // failed refresh, shows 400.
                    if (response.isSuccessful()) {
                        SpotifyUtils.saveSpotifyUser(response.body());
                        showAudioPlayer();
                    } else {
                        onError(403);
                    }
                }, throwable -> {
                    onError(400);
                });

        // Lets onDestroy cancel the request, so no fragment transaction runs after the activity is
        // destroyed.
        disposables.add(refreshDisposable);
    }
}
