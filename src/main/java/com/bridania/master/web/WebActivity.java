/*
 * Hosts a WebFragment for one url and routes the back key into the page history. createIntent
 * packs the url and title extras. onCreate copies the url into the fragment's arguments on the
 * first creation only. onBackPressed asks the fragment to step back before using the activity's
 * own back handling.
 */
package com.bridania.master.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Shows one web page: the url of the "webview_url" extra in a WebFragment, titled with the
 * "title_string" extra when there is one. Back walks the page's history before closing.
 */
public class WebActivity extends BaseActivity {

    public static final String EXTRA_URL = "webview_url";
    public static final String EXTRA_TITLE = "title_string";

    public WebFragment webFragment;

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A missing title extra leaves the activity's own title in place.
        if (title != null) {
            setTitle(title);
        }

        // After a recreation the fragment manager restores the old fragment into content_frame, so
        // a new one is added only on the first creation; adding again would put a second web page
        // in the same frame.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString(WebFragment.ARG_URL, getIntent().getStringExtra(EXTRA_URL));
            webFragment = new WebFragment();
            webFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, webFragment).commit();
        } else {
            // Looked up again because the restored fragment is a different object from the one the
            // field held before recreation.
            webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
    }

    @Override
    public void onBackPressed() {
        // goBack returns false when there is no earlier page; only then does back go to the base
        // activity's handling.
        if (webFragment == null || !webFragment.goBack()) {
            super.onBackPressed();
        }
    }
}
