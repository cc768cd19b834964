/*
 * Shows one of up to two RSS feeds from the social preferences as a list of post titles, picked
 * through the spinner that SocialSpinnerFragment manages. onCreate collects the feeds that have
 * urls; the base class then asks for their titles and calls onSpinnerItemSelected. setListAdapter
 * either lists cached posts or downloads them on an AsyncTask. Downloaded posts stay in posts,
 * keyed by url, for the fragment's life, and currentFeed decides whether a finished download may
 * replace the list. Tapping a post opens a WebView layered over the list, and the listeners built
 * in onViewCreated call back into this fragment.
 */
package com.bridania.master.social.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.util.Utils;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.social.feed.SocialFeedCancelListener;
import app.social.feed.SocialFeedChromeClient;
import app.social.feed.SocialFeedRefreshListener;
import app.social.feed.SocialFeedWebViewClient;

/**
 * The festival's social feeds as lists of posts: "News", the festival's own posts (the feed's
 * TwitterNewsUrl), and "Social", posts about the festival (TwitterSocialUrl). Each is an RSS feed
 * that the festival server serves; feeds without a url are left out of the spinner. A feed is
 * downloaded once and kept; pulling the list down downloads it again. A tapped post opens in the
 * web view over the list, and cancel closes it.
 */
public class SocialFeedFragment extends SocialSpinnerFragment {

    /** The url of the feed shown. */
    public String currentFeed;

    /**
     * The two lists are paired by index, because addFeed adds to both or to neither: spinner
     * position n is title n and url n.
     */
    public final List<String> feedTitles = new ArrayList<>();
    public final List<String> feedUrls = new ArrayList<>();
    /** The posts of each feed downloaded, by feed url. */
    public final HashMap<String, List<Post>> posts = new HashMap<>();

    public SwipeRefreshLayout refreshLayout;
    public ListView listView;
    public View webLayout;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SocialPreferences socialPreferences = PreferencesFactory.getActiveSocialPreferences();
        addFeed(getString(R.string.social_feed_news), socialPreferences.getTwitterNewsUrl());
        addFeed(getString(R.string.social_feed_social), socialPreferences.getTwitterSocialUrl());
    }

    public final void addFeed(String title, String url) {
        // A feed with a null or empty url is skipped. With no urls at all the spinner has no
        // titles and nothing is listed.
        if (!TextUtils.isEmpty(url)) {
            feedTitles.add(title);
            feedUrls.add(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.social_feed_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.social_feed_refresh);
        listView = (ListView) view.findViewById(R.id.social_feed_list);
        listView.setEmptyView(view.findViewById(R.id.social_feed_empty));
        webLayout = view.findViewById(R.id.social_feed_web_layout);
        webView = (WebView) view.findViewById(R.id.social_feed_webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SocialFeedWebViewClient(this));
        webView.setWebChromeClient(new SocialFeedChromeClient(this));
        view.findViewById(R.id.social_feed_cancel).setOnClickListener(new SocialFeedCancelListener(this));
        refreshLayout.setOnRefreshListener(new SocialFeedRefreshListener(this, listView));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPost((Post) parent.getItemAtPosition(position));
            }
        });

        // super runs last because the base class's onViewCreated shows the first feed at once.
        // That reaches setListAdapter, which needs listView and refreshLayout already set above.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String[] getSpinnerTitles() {
        return feedTitles.toArray(new String[0]);
    }

    @Override
    public void onSpinnerItemSelected(int position) {
        setListAdapter(listView, false, feedUrls.get(position));
    }

    @Override
    public String getTrackingName() {
        return getString(R.string.analytics_screen_social_feed);
    }

    /**
     * Lists the posts of the feed at feedUrl; with reload, or when the feed was not downloaded yet,
     * downloads it first.
     */
    public void setListAdapter(final ListView listView, boolean reload, final String feedUrl) {
        // currentFeed is set before any return, so a download started for an earlier feed can see
        // that it has been replaced.
        currentFeed = feedUrl;
        if (feedUrl == null) {
            refreshLayout.setRefreshing(false);
            return;
        }

        List<Post> feedPosts = posts.get(feedUrl);
        // For example, picking "News" twice downloads it only once, while a pull with reload true
        // always downloads. A cached empty list counts as downloaded, so a feed that could not be
        // fetched stays empty until the user pulls to refresh.
        if (!reload && feedPosts != null) {
            listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, feedPosts));
            return;
        }

        refreshLayout.setRefreshing(true);
        Utils.executeSafely(new AsyncTask<Void, Void, List<Post>>() {
            @Override
            protected List<Post> doInBackground(Void... params) {
                return downloadFeed(feedUrl);
            }

            @Override
            protected void onPostExecute(List<Post> result) {
                // The result is stored even if the fragment has left its activity, so the next
                // view of this feed uses it without downloading again.
                posts.put(feedUrl, result);
                if (getActivity() == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // A feed chosen while this one downloaded keeps the list.
                if (feedUrl.equals(currentFeed)) {
                    // Calling back with reload false takes the cached branch that was just filled.
                    setListAdapter(listView, false, feedUrl);
                }
            }
        });
    }

    /**
     * The posts of the RSS feed at url; none when it cannot be had.
     */
    public static List<Post> downloadFeed(String url) {
        List<Post> result = new ArrayList<>();
        // A null stream gives an empty list. An exception while parsing ends the loop but keeps
        // the posts completed so far.
        InputStream stream = Utils.download(url);
        if (stream == null) {
            return result;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            Post post = null;
            // Worked example:
            // "<channel><title>F</title><item><title>A</title><link>u</link></item></channel>"
            // gives one Post with title A and link u. The channel title is skipped because post is
            // null outside an item, and an item cut off before its end tag is never added.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG && "item".equals(name)) {
                    post = new Post();
                } else if (event == XmlPullParser.START_TAG && post != null && "title".equals(name)) {
                    post.title = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && post != null && "link".equals(name)) {
                    post.link = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && post != null && "item".equals(name)) {
                    result.add(post);
                    post = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path once a download has produced one.
            Utils.closeStream(stream);
        }
        return result;
    }

    public final void openPost(Post post) {
        // A post without a link does nothing when tapped.
        if (!TextUtils.isEmpty(post.link)) {
            webLayout.setVisibility(View.VISIBLE);
            webView.loadUrl(post.link);
        }
    }

    /**
     * Closes the post shown over the list.
     */
    public void onCancelClicked() {
        // Loading is stopped before the layout is hidden, so a page that is still loading does not
        // keep running behind the list.
        webView.stopLoading();
        webLayout.setVisibility(View.GONE);
    }

    /**
     * One post of a feed; the list shows its title.
     */
    public static class Post {
        public String title;
        public String link;

        @Override
        public String toString() {
            // ArrayAdapter displays each item's toString, so the rows show the titles.
            return title;
        }
    }
}
