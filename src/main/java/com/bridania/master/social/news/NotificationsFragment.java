/*
 * Reuses the official news tab but replaces its data. load walks every news id from ModelQueries,
 * fetches each item through the model core and keeps only those whose feed id matches the push
 * feed of the active app.
 */
package com.bridania.master.social.news;

import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * The notifications tab: the news items filed from the push notifications the app received (its
 * push feed), newest first, shown and marked read like the official news.
 */
public class NotificationsFragment extends OfficialNewsFragment {

    @Override
    public DataSet load() {
        NewsAdapter.NewsDataSet dataSet = new NewsAdapter.NewsDataSet();
        long feedId = ModelQueries.getPushFeedId(PreferencesFactory.getActiveAppPreferences().getAppId());

        for (long id : ModelQueries.getAllNews()) {
            try {
                News news = (News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, id);
                if (news.getFeedId() == feedId) {
                    dataSet.list.add(news);
                }
            } catch (Exception e) {
                // An item that fails to load is logged and skipped, so one bad row does not empty
                // the tab.
                e.printStackTrace();
            }
        }
        return dataSet;
    }
}
