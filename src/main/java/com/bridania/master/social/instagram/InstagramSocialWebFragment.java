/*
 * Shows a web page in a WebView created in code, with JavaScript and DOM storage enabled. The page
 * is the InstagramSocialUrl from the active social preferences; if that url is empty the view
 * stays blank.
 */
package com.bridania.master.social.instagram;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.web.BaseWebViewClient;

import app.social.webkeys.SocialWebBackKeyListener;

/**
 * Instagram posts about the festival as a web page (the feed's InstagramSocialUrl). Back walks the
 * page's history first.
 */
public class InstagramSocialWebFragment extends BaseFragment {

    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new BaseWebViewClient(getActivity(), null));
        // Focus in touch mode lets the view receive key events. SocialWebBackKeyListener gets the
        // back key along with this fragment, whose goBack decides whether back moves within the
        // page.
        webView.setFocusableInTouchMode(true);
        webView.setOnKeyListener(new SocialWebBackKeyListener(this));

        String url = PreferencesFactory.getActiveSocialPreferences().getInstagramSocialUrl();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    /**
     * Goes one page back in the web history; false when there is no page to go back to.
     */
    public boolean goBack() {
        // When the web history has no earlier page, nothing changes and the method returns false.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
