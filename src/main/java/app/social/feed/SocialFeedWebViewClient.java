/*
 * WebViewClient for the social feed that keeps link navigation inside the same WebView. Request
 * interception and the page-finished callback defer to the default WebViewClient behaviour.
 */
package app.social.feed;

import android.annotation.TargetApi;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.social.base.SocialFeedFragment;

public class SocialFeedWebViewClient extends WebViewClient {
    public SocialFeedWebViewClient(SocialFeedFragment fragment) {
    }

    /**
     * Loading the URL here and returning true tells the WebView that the host handled the link, so
     * it is not passed to another app.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @TargetApi(11)
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
