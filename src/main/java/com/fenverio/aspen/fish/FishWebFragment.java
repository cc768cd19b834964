/*
 * Loads a page whose address is the webview_url argument with the device id appended, and watches
 * each address the page navigates to. Every navigation goes through onAddress, which looks for a
 * qrCode query parameter. When it finds one, it stores the code through DefaultPreferences and
 * posts it on the default EventBus, while the page keeps loading as normal.
 */
package com.fenverio.aspen.fish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.fenverio.aspen.DefaultPreferences;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The events server's device-linking page ("webview_url" plus this device's id). When the
 * attendee has registered, the page moves to an address with a qrCode parameter: the code is kept
 * as the attendee's and posted as a RegistrationEvent.
 */
public class FishWebFragment extends BaseFragment {

    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                onAddress(url);
                // Returning false leaves loading to the web view; the address is only inspected.
                return false;
            }
        });
        // The device id is appended with no separator, so the argument must already end where the
        // id belongs.
        webView.loadUrl(getArguments().getString("webview_url") + PreferencesFactory.getGlobalPreferences().getDeviceId());
        return webView;
    }

    public final void onAddress(String url) {
        List<String> qrCodes = FishUtils.getQueryParams(url).get("qrCode");
        // Only the first qrCode value is used, and a missing or empty one changes nothing. The
        // code is stored and posted again each time the page navigates to such an address.
        if (qrCodes != null && !qrCodes.get(0).isEmpty()) {
            DefaultPreferences.setAttendeeQR(qrCodes.get(0));
            EventBus.getDefault().post(new RegistrationEvent(qrCodes.get(0)));
        }
    }

    /**
     * Posted to EventBus subscribers after the code has been stored, so DefaultPreferences already
     * holds the same value when they receive it.
     */
    public static class RegistrationEvent {
        public final String qrCode;

        public RegistrationEvent(String qrCode) {
            this.qrCode = qrCode;
        }
    }
}
