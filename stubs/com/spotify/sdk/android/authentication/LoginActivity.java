/*
 * Stand-in for the Spotify auth library's LoginActivity (com.spotify.sdk.android.authentication),
 * which is not served; the app's manifest declares it as the library's would. There is no Spotify
 * app here, so it shows the accounts service's login page in a WebView, and no one is signed in
 * until the page is. When the page sends the browser to the redirect URI, the activity finishes
 * with RESULT_OK and that URI as the result's data; back cancels.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoginActivity extends Activity {

    static final String EXTRA_REQUEST_URI = "com.spotify.sdk.android.authentication.REQUEST_URI";
    static final String EXTRA_REDIRECT_URI = "com.spotify.sdk.android.authentication.REDIRECT_URI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String redirectUri = getIntent().getStringExtra(EXTRA_REDIRECT_URI);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (redirectUri == null || !url.startsWith(redirectUri)) {
                    return false;
                }
                setResult(RESULT_OK, new Intent().setData(Uri.parse(url)));
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_REQUEST_URI));
    }
}
