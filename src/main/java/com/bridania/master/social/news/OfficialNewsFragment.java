/*
 * Shows the news items that belong to the active app's feed as a list under a header carrying a
 * title and today's date. In onResume it asks ModelCore for a data set under TAG; the core calls
 * back into load() to build and sort the items and onReady() to swap in a fresh NewsAdapter.
 * Tapping a row logs an analytics event, opens NewsDetailActivity for that id and records the item
 * as opened in a private SharedPreferences file, one boolean per news id.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;


import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfficialNewsFragment extends BaseListFragment implements DataSet.DataSetLoader{

	public static final String TAG = OfficialNewsFragment.class.getSimpleName();

	public static final String ARG_EXCLUDE_PUSH = "EXCLUDE_PUSH";

	public static final String PREFS_NAME = "NEWS_PREFS";
	/**
	 * Prefix for the per-item flag written on click, e.g. id 42 becomes key "news_id_42" set to
	 * true.
	 */
	public static final String PREFS_KEY = "news_id_";

	public NewsAdapter adapter;
	public View headerView;
	public TextView newsHeaderTitle;
	public TextView newsHeaderDetail;
	public LinearLayout emptyLayout;

	public ProgressBar progressBar;
	/**
	 * Set only in onReady and kept across view recreation, so a rebuilt view does not show the
	 * progress bar again once data has arrived.
	 */
	public boolean dataLoaded = false;

	public SharedPreferences mPrefs;

	public View getHeader() {
		return headerView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent because the ListView adopts it through addHeaderView, not the
		// fragment container.
		headerView = inflater.inflate(R.layout.news_header, null);
		return inflater.inflate(R.layout.news_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		if(!dataLoaded){
			progressBar.setVisibility(View.VISIBLE);
		}

		mPrefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// Detach the adapter while the header is added, then reattach it
		ListView listView = getListView();
		// On older ListView versions a header may only be added while no adapter is set, so an
		// adapter kept from a previous view is taken off here and put back at the end.
		ListAdapter oldAdapter = null;
		if (getListAdapter() != null) {
			oldAdapter = getListAdapter();
			setListAdapter(null);
		}

		String newsTitle;
		// The postfix is added only when the custom overlay text is off.
		if (!PreferencesFactory.getActiveAppPreferences().showCustomNewsOverlayText()) {
			newsTitle = getString(R.string.news_header_title) + " " + getString(R.string.news_header_title_postfix);
		} else {
			newsTitle = getString(R.string.news_header_title);
		}

		// Utils.getNewsDate is given the current time in seconds, not milliseconds.
		String newsDetail = Utils.getNewsDate(System.currentTimeMillis()/1000);

		newsHeaderTitle = (TextView) getHeader().findViewById(R.id.header_title_text);
		newsHeaderTitle.setText(newsTitle);
		newsHeaderDetail = (TextView) getHeader().findViewById(R.id.header_detail_text);
		newsHeaderDetail.setText(newsDetail);
		// isSelectable false keeps header taps from reaching onListItemClick, so positions there
		// only ever map to news rows.
		listView.addHeaderView(getHeader(), null, false);

		// The empty view carries its own copy of the header so title and date still appear with no
		// items; the two fields end up pointing at the empty view's TextViews.
		newsHeaderTitle = (TextView) getListView().getEmptyView().findViewById(R.id.header_title_text);
		newsHeaderTitle.setText(newsTitle);
		newsHeaderDetail = (TextView) getListView().getEmptyView().findViewById(R.id.header_detail_text);
		newsHeaderDetail.setText(newsDetail);

		if (null != oldAdapter) {
			setListAdapter(oldAdapter);
		}
	}

	@Override
	public void onResume() {
		// Redraws existing rows at once, before the new data set arrives through onReady.
		if (adapter != null)
			adapter.notifyDataSetChanged();

		ModelCore.getCore().requestDataSet(TAG, this);

		super.onResume();

		AnalyticsManagerVersion4.trackScreenView(getActivity(), OfficialNewsFragment.class);
	}

	@Override
	public void onPause() {
		if(adapter != null){
			adapter.onPause();
		}

		super.onPause();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// Analytics is wrapped so a failed model lookup or a null news item never stops the
			// detail screen from opening.
			News news = (News) ModelCore.getCore().requestModel(Model.ModelType.NEWS,
					id);
			Bundle analyticsParams = new Bundle();

			analyticsParams.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_news));
			analyticsParams.putString(getString(R.string.analytics_param_key_name), news.getTitle());

			AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_readarticle), analyticsParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
		// id is the adapter's row id, used both as the model id above and as the "news_id" extra.
		intent.putExtra("news_id", id);

		startActivity(intent);

		// commit() writes synchronously, so the flag is stored by the time this returns.
		mPrefs.edit().putBoolean(PREFS_KEY + id, true).commit();
	}

	@Override
	public DataSet load() {
		ModelCore core = ModelCore.getCore();
		NewsAdapter.NewsDataSet dataSet = new NewsAdapter.NewsDataSet();
		List<Long> newsIds = ModelQueries.getAllNews();
		// Only items whose feed id equals the active app's feed id are kept; items that fail to
		// load are skipped.
		long feedId = ModelQueries.getNewsFeedId(PreferencesFactory.getActiveAppPreferences().getAppId());

		for(long id : newsIds){
			try{
				News news = (News) core.requestModel(Model.ModelType.NEWS, id);
				if (Long.valueOf(news.getFeedId()).equals(feedId))
					dataSet.list.add(news);
			} catch (Exception e)  {

			}
		}

		// Sort the news in descending order (newest date first)
		Collections.sort(dataSet.list, new Comparator(){
			@Override
			public int compare(Object arg0, Object arg1) {
				// Reversed subtraction gives newest first: created 200 vs 100 compares as 200 -
				// 100 > 0 when arg0 is the older item, so the newer one sorts ahead.
				return (int) (((News)arg1).getCreatedDate() - ((News)arg0).getCreatedDate());
			}
		});

		return dataSet;
	}

	@Override
	public void process(DataSet dataSet, Object item) {

	}

	@Override
	public void onReady(DataSet dataSet) {
		// The callback can arrive after the fragment is detached; then there are no views to
		// update.
		if (getActivity() == null) {
			return;
		}

		progressBar.setVisibility(View.GONE);
		dataLoaded = true;

		NewsAdapter.NewsDataSet newsDataSet = (NewsAdapter.NewsDataSet) dataSet;

		// The empty layout is only ever made visible here; it is never hidden again.
		if(newsDataSet.list.size() == 0)
			emptyLayout.setVisibility(View.VISIBLE);

		if(adapter != null){
			// The outgoing adapter gets the same onPause as in the fragment's onPause before it is
			// replaced.
			adapter.onPause();
		}
		adapter = new NewsAdapter(getActivity(), newsDataSet);
		adapter.onResume();
		setListAdapter(adapter);
	}

	@Override
	public DataSet reload(DataSet dataSet) {
		// The previous data set is ignored; everything is rebuilt from the model.
		return load();
	}

	@Override
	public boolean isAutomaticTrackingEnabled() {
		// Screen views are tracked by hand in onResume instead.
		return false;
	}
}
