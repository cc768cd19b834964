/*
 * WebChromeClient for the social feed that keeps all default behaviour and does not store the
 * fragment it is given.
 */
package app.social.feed;

import android.webkit.WebChromeClient;

import com.bridania.master.social.base.SocialFeedFragment;

public class SocialFeedChromeClient extends WebChromeClient {
    public SocialFeedChromeClient(SocialFeedFragment fragment) {
    }
}
