/*
 * Turns the News list of a NewsDataSet into list rows for a host Activity. getView fills each row
 * from the item at its position and looks up that item's read mark in the SharedPreferences opened
 * once in the constructor. getCount, getItem and getItemId read the same list each time they are
 * called, so that list alone decides what the rows show.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a news list: each item's title, date and text, with a mark on the items not read yet
 * (OfficialNewsFragment keeps the read marks under PREFS_KEY + the item id). The row's share
 * button holds its item as the tag NEWS_ITEM for the host's onClickShare.
 */
public class NewsAdapter extends LifeCycleAdapter {

    /** Tag key of the share button's news item. */
    public static final int NEWS_ITEM = R.id.news_item;

    public final Activity activity;
    public final NewsDataSet dataSet;
    public final SharedPreferences readMarks;

    public NewsAdapter(Activity activity, NewsDataSet dataSet) {
        this.activity = activity;
        this.dataSet = dataSet;
        // This opens the private preferences named OfficialNewsFragment.PREFS_NAME, the same store
        // where the read marks are kept.
        this.readMarks = activity.getSharedPreferences(OfficialNewsFragment.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return dataSet.list.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSet.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return dataSet.list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is. Every view below is set on each call, so a recycled
        // row keeps nothing from its previous item.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.news_list_item, parent, false);
        }

        News news = dataSet.list.get(position);
        ((TextView) view.findViewById(R.id.news_item_title)).setText(news.getTitle());
        ((TextView) view.findViewById(R.id.news_item_date)).setText(Utils.getNewsDate(news.getCreatedDate()));
        ((TextView) view.findViewById(R.id.news_item_text)).setText(news.getText() == null ? "" : Html.fromHtml(news.getText()));

        // For example, the item with id 42 counts as read when the key PREFS_KEY followed by "42"
        // holds true. A missing key counts as unread and shows the mark.
        boolean read = readMarks.getBoolean(OfficialNewsFragment.PREFS_KEY + news.getId(), false);
        view.findViewById(R.id.news_item_unread).setVisibility(read ? View.GONE : View.VISIBLE);
        // The tag is set on every bind, so the share button of a recycled row always carries the
        // item now shown.
        view.findViewById(R.id.news_item_share).setTag(NEWS_ITEM, news);

        return view;
    }

    /**
     * The news items a list shows, in display order.
     */
    public static class NewsDataSet implements DataSet {
        /**
         * The adapter reads this list on every call and keeps no copy, so changing or replacing it
         * changes what the rows show.
         */
        public List<News> list = new ArrayList<>();

        public NewsDataSet() {
        }
    }
}
