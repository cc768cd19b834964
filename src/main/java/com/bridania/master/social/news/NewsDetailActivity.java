/*
 * Shows one news item in full. onCreate reads the item id and app id from the intent. It loads the
 * item through the model core for the active app, or straight from another app's database, and
 * closes the screen at once when nothing is found. Otherwise it fills the title, date and text
 * views. createIntent builds the intent that carries both ids.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

/**
 * One news item: its title, date and text (the rich text when it has one, links live). The news
 * lists and search open it with "news_id"; a push notification adds the id of the app whose
 * database holds the item. An item that cannot be found closes the screen.
 */
public class NewsDetailActivity extends BaseActivity {

    public static final String EXTRA_NEWS_ID = "news_id";
    public static final String EXTRA_APP_ID = "app_id";

    public static Intent createIntent(Context context, long newsId, int appId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(EXTRA_NEWS_ID, newsId);
        intent.putExtra(EXTRA_APP_ID, appId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_activity);
        setDrawerAllEnabled(false);
        setTitle(R.string.news_title);

        long newsId = getIntent().getLongExtra(EXTRA_NEWS_ID, -1);
        int activeAppId = PreferencesFactory.getActiveAppPreferences().getAppId();
        // With no app id extra the active app is assumed, so the model-core path below is taken.
        int appId = getIntent().getIntExtra(EXTRA_APP_ID, activeAppId);

        News news = appId == activeAppId ? loadNews(newsId) : loadNews(newsId, appId);
        if (news == null) {
            // The return keeps the view setup below from running on a screen that is already
            // closing.
            finish();
            return;
        }

        ((TextView) findViewById(R.id.news_detail_title)).setText(news.getTitle());
        ((TextView) findViewById(R.id.news_detail_date)).setText(Utils.getNewsDate(news.getCreatedDate()));
        // An empty or null rich text falls back to the plain text, and either one then goes
        // through Html.fromHtml.
        String text = TextUtils.isEmpty(news.getRichText()) ? news.getText() : news.getRichText();
        TextView textView = (TextView) findViewById(R.id.news_detail_text);
        // When there is neither rich nor plain text, null shows as an empty string instead of
        // reaching fromHtml.
        textView.setText(text == null ? "" : Html.fromHtml(text));
        // Without this movement method the links inside the HTML would display but not respond to
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The item of the active app, or null. */
    public static News loadNews(long newsId) {
        try {
            // Any failure of the model core, including an item that cannot be found, ends as null
            // so onCreate can close the screen.
            return (News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, newsId);
        } catch (Exception e) {
            return null;
        }
    }

    /** The item from the database of another app, or null. */
    public static News loadNews(long newsId, int appId) {
        // The id goes in as a bound argument, and SELECT * gives the loader every column of the
        // row.
        Cursor cursor = DatabaseFactory.getAppDatabase(appId).rawQuery("SELECT * FROM " + News.KEY_TABLE_NAME +
                " WHERE " + News.KEY_NEWS_ID + "=?", new String[]{String.valueOf(newsId)});
        try {
            return cursor.moveToFirst() ? (News) News.LOADER.loadModel(cursor) : null;
        } finally {
            // Closing in finally releases the cursor even when the loader throws.
            cursor.close();
        }
    }
}
