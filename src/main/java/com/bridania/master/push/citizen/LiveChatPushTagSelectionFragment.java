/*
 * Lets a logged-in citizen choose which live chat push notifications to receive, then sends that
 * choice to the server. Once the view exists, the fragment logs in if needed, fetches the
 * notification list and shows it through a CitizenPushSettingAdapter. The save button posts the
 * ids of the enabled items and closes the activity on success. Both requests build their URL from
 * the active app's live chat push base URL, the active app id and the best match language, and
 * send the user token. They run on a new thread and deliver on the main thread. showLoading and
 * hideLoading tie the progress bar to the save button, so the button is disabled whenever the
 * progress bar shows.
 */
package com.bridania.master.push.citizen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.citizen.models.CitizenPushNotification;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.view.FestButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class LiveChatPushTagSelectionFragment extends BaseFragment {

    public static final String TAG = LiveChatPushTagSelectionFragment.class.getSimpleName();

    /* Child Views */
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public FestButton saveButton;

    /**
     * Holds every request subscription; disposing it in onDestroy cuts off pending requests so
     * their callbacks no longer touch the views.
     */
    public CompositeDisposable disposables;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        disposables = new CompositeDisposable();
        return inflater.inflate(R.layout.livechat_push_settings_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.push_settings_recycler_view);
        saveButton = view.findViewById(R.id.push_tag_save_btn);
        // The button stays disabled until a request ends; hideLoading in the request's doFinally
        // is what turns it on.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        showLoading();

        // Settings are fetched only after a successful login. On failure loading stops and the
        // save button stays disabled, since there is still no adapter to save from.
        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {
                loadPushSettings();
            }

            @Override
            public void onError() {
                hideLoading();
                // hideLoading enables the save button, so disabling it has to come after that
                // call.
                saveButton.setEnabled(false);
            }
        });
    }

    public final void showLoading() {
        saveButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        saveButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Expects a JSON object whose "push_notifications" array holds the rows, e.g.
     * {"push_notifications":[{...},{...}]} gives a two-row list. A non-successful HTTP status and
     * a request error both end in showFetchError. doFinally hides the progress bar and re-enables
     * saving in every outcome.
     */
    private void loadPushSettings() {
        showLoading();

        final String url = PreferencesFactory.getActiveAppPreferences().getLiveChatPushBaseUrl()
                + "getPushSettings?app_id=" + PreferencesFactory.getGlobalPreferences().getActiveAppId()
                + "&lang="+LanguageUtils.getBestMatchLanguage();

        Disposable d = FestApiClient.getInstance().getService()
                .getLiveChatPushSettings(url, CitizenManager.getUserToken())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    hideLoading();
                })
                .subscribe(response -> {
                    if(response.isSuccessful()) {
                        String resp = response.body();

                        JSONObject result = new JSONObject(resp);

                        JSONArray notifications = result.getJSONArray("push_notifications");

                        Gson g = new Gson();

                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds CitizenPushNotification objects rather than plain maps.
                        Type type = new TypeToken<ArrayList<CitizenPushNotification>>() {}
                                .getType();

                        ArrayList<CitizenPushNotification> pushNotificationModels = g.fromJson(notifications.toString(), type);

                        CitizenPushSettingAdapter adapter = new CitizenPushSettingAdapter(pushNotificationModels);
                        // The layout manager and adapter are set only after a successful fetch;
                        // saveSettings reads its items back from this adapter.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        recyclerView.setAdapter(adapter);

                    } else {
                        showFetchError();
                    }
                }, error -> {
                    showFetchError();
                });
        disposables.add(d);
    }

    /**
     * Back and outside taps cannot dismiss this dialog; its OK button finishes the host activity
     * if the fragment is still attached.
     */
    public final void showFetchError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.livechat_notifications_error_title));
        builder.setMessage(getString(R.string.livechat_notifications_error_fetch_message))
                .setPositiveButton(getString(R.string.livechat_okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * This dialog is also non-cancelable. Retry runs saveSettings again with the items as they are
     * now. Cancel only closes the dialog, leaving the list and the save button, which doFinally
     * re-enabled, as they were.
     */
    public final void showSaveError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.livechat_notifications_error_title));
        builder.setMessage(getString(R.string.livechat_notifications_error_fetch_message));
        builder.setPositiveButton(getString(R.string.timeline_retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveSettings();
            }
        });

        builder.setNegativeButton(getString(R.string.camera_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void saveSettings() {
        showLoading();

        // Requires the adapter that a successful fetch set on the recycler view; getItems gives
        // the rows as the adapter holds them.
        ArrayList<CitizenPushNotification> notifications = ((CitizenPushSettingAdapter)recyclerView.getAdapter()).getItems();

        JSONObject obj = new JSONObject();
        JSONArray jArray = new JSONArray();

        // Only enabled items are sent, by id. With items 3, 5 and 7 where 3 and 7 are on, the body
        // is {"notifications":[3,7]}; with none on, it is {"notifications":[]}.
        for(CitizenPushNotification n : notifications) {
            if(n.isEnabled()) {
                jArray.put(n.getId());
            }
        }

        try {
            obj.put("notifications", jArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = PreferencesFactory.getActiveAppPreferences().getLiveChatPushBaseUrl()
                + "setPushSettings?app_id=" + PreferencesFactory.getGlobalPreferences().getActiveAppId()
                + "&lang="+LanguageUtils.getBestMatchLanguage();

        Disposable d = FestApiClient.getInstance().getService()
                .updateLiveChatPushSettings(url, CitizenManager.getUserToken(), obj.toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    hideLoading();
                })
                .subscribe(response -> {
                    // On success the activity finishes and returns to the screen that opened it; a
                    // failed status or a request error offers a retry instead.
                    if(response.isSuccessful()) {
                        if(getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        showSaveError();
                    }
                }, error -> {
                    showSaveError();
                });
        disposables.add(d);
    }
}
