/*
 * Shows the attendee's QR code image and, while the user is unregistered, a pre-registration panel
 * whose button calls the host through Callback. onViewCreated builds the image URL from a base
 * plus the stored attendee QR value and loads it. Between onStart and onStop the fragment is on
 * the default EventBus, so a RegistrationEvent replaces the code and reloads the image.
 * updateRegistrationLayout runs on view creation, on resume and after each event to keep the panel
 * in step with registration.
 */
package com.fenverio.aspen.fish;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestButton;
import com.fenverio.aspen.DefaultPreferences;
import com.fenverio.aspen.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FishQrTab extends BaseFragment {

    public String qrCode;
    public String qrUrl;
    public String qrBaseUrl = DefaultPreferences.serverUrl("https://events.example/qrCodes/");
    public ImageView logoView;
    public LinearLayout preRegistrationLayout;
    public Callback callback;
    public FestButton accountButton;


    public static FishQrTab newInstance() {
        return new FishQrTab();
    }

    public final void updateRegistrationLayout(){
        if (FishUtils.isIdAvailable()){
            preRegistrationLayout.setVisibility(View.GONE);
        } else {
            preRegistrationLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callback; the account button calls it.
        callback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fish_qr, container, false);
    }

    /**
     * Delivered only while registered on the bus, between onStart and onStop; it uses logoView,
     * which onViewCreated has already set by then.
     */
    @Subscribe
    public void onMessageEvent(FishWebFragment.RegistrationEvent event) {
        qrCode = event.qrCode;
        qrUrl = qrBaseUrl + qrCode;
        ImageLoader.loadImageWithPlaceholder(logoView.getContext(), this.qrUrl, logoView, R.drawable.menu_logo);
        updateRegistrationLayout();
    }

    @Override
    public void  onResume(){
        super.onResume();
        updateRegistrationLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop so events stop arriving once the fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored value is used until a RegistrationEvent supplies a new code.
        qrUrl = qrBaseUrl + DefaultPreferences.getAttendeeQR();

        preRegistrationLayout = view.findViewById(R.id.pre_registration_landing);
        logoView = view.findViewById(R.id.fish_logo);
        accountButton = view.findViewById(R.id.my_account_button);

        // Stretches the image to the full screen width in pixels.
        logoView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        ImageLoader.loadImageWithPlaceholder(logoView.getContext(), this.qrUrl, logoView, R.drawable.menu_logo);
        updateRegistrationLayout();

        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.registerNowButton();
            }
        });
    }

    public interface Callback {
        void registerNowButton();
    }
}
