/*
 * Click listener that hands any click to the fragment's onCancelClicked, whichever view was
 * clicked.
 */
package app.social.feed;

import android.view.View;

import com.bridania.master.social.base.SocialFeedFragment;

public class SocialFeedCancelListener implements View.OnClickListener {
    public final SocialFeedFragment fragment;

    public SocialFeedCancelListener(SocialFeedFragment fragment) {
        this.fragment = fragment;
    }
    public void onClick(View v) {
        fragment.onCancelClicked();
    }
}
