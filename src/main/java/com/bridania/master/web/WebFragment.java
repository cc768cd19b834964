/*
 * Builds a WebView in code, configures it from the fragment arguments and loads the url argument.
 * Missing arguments count as an empty bundle, so every flag defaults to true and the url to null.
 * The progress dialog, when made, is shared with the BaseWebViewClient that shows and hides it
 * during loads, and is closed here when the view goes away. goBack lets the hosting activity walk
 * the page history.
 */
package com.bridania.master.web;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

/**
 * Shows the web page named by the "webview_url" argument. The other arguments are on unless set
 * to false: "show_progress" shows a progress dialog while a page loads, "use_wide_view" lays the
 * page out at its own width, scaled to fit, and "set_init_zoom" starts fully zoomed out.
 */
public class WebFragment extends BaseFragment {

    public static final String ARG_URL = "webview_url";
    public static final String ARG_SHOW_PROGRESS = "show_progress";
    public static final String ARG_USE_WIDE_VIEW = "use_wide_view";
    public static final String ARG_SET_INIT_ZOOM = "set_init_zoom";

    public WebView webView;
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        webView = new WebView(getActivity());
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage stay on for every page this view loads, including links
        // followed inside it.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (args.getBoolean(ARG_USE_WIDE_VIEW, true)) {
            // Together these lay the page out at its own declared width and then zoom out so that
            // whole width fits the view.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        if (args.getBoolean(ARG_SET_INIT_ZOOM, true)) {
            // A scale of 1 is one percent, far below normal, so the page opens at the smallest
            // zoom the web view allows.
            webView.setInitialScale(1);
        }

        if (args.getBoolean(ARG_SHOW_PROGRESS, true)) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.web_loading));
        }
        // progressDialog is still null here when show_progress is false; the client treats null as
        // having no dialog.
        webView.setWebViewClient(new BaseWebViewClient(getActivity(), progressDialog));

        String url = args.getString(ARG_URL);
        // Without a url the blank web view is returned.
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    /**
     * Goes one page back in the web history; false when there is no page to go back to.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Closed before the view goes, so the dialog does not outlive the page it was covering.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }
}
