/*
 * On a swipe-to-refresh gesture, asks the fragment to set the list adapter on the given ListView
 * again. It passes true and the fragment's currentFeed as read at refresh time.
 */
package app.social.feed;

import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridania.master.social.base.SocialFeedFragment;

public class SocialFeedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SocialFeedFragment fragment;
    public final ListView listView;

    public SocialFeedRefreshListener(SocialFeedFragment fragment,ListView listView) {
        this.fragment  = fragment;
        this.listView = listView;
    }

    public void onRefresh() {
        fragment.setListAdapter(listView, true, fragment.currentFeed);
    }
}
