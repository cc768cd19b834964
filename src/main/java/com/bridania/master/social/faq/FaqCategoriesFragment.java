/*
 * Shows FAQ categories as a list and sends a tap either straight to a single FAQ or to a list of
 * that category's questions. load builds a CategoryDataSet from the app database: it can narrow
 * the list to one category id passed in the arguments, sorts by sort order, counts each category's
 * FAQs and drops the empty ones. onViewCreated requests that data set under the key
 * "FAQCategories", and onReady binds it to CategoryAdapter. onListItemClick reads the adapter's
 * data set and opens FaqDetailsActivity through openFaqDetails with the matching screen constant.
 */
package com.bridania.master.social.faq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Faq;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FaqCategoriesFragment extends BaseListFragment implements DataSet.DataSetLoader {

    public static final String TAG = FaqCategoriesFragment.class.getSimpleName();
    /**
     * Argument key for a long category id; when it is present and not -1, load keeps only that
     * category.
     */
    public static final String ARG_CATEGORY_FILTER = "FAQ_CAT_FILTER";

    public CategoryAdapter categoryAdapter;
    public ProgressBar progressBar;
    public LinearLayout emptyLayout;

    /**
     * Checked in onViewCreated to decide whether the progress bar is shown; onReady sets it back
     * to false.
     */
    public boolean loading;

    @Override
    public DataSet load() {
        CategoryDataSet categoryDataSet = new CategoryDataSet();

        categoryDataSet.categories = ModelQueries.getAllFaqCategories(DatabaseFactory.getAppDatabase());
        // -1 means no filter, both when there are no arguments and when the key is absent.
        long catFilter = -1;

        if (getArguments() != null) {
            catFilter = getArguments().getLong(ARG_CATEGORY_FILTER, -1);
        }

        if (catFilter != -1) {
            // Removing while moving forward by index would skip the element that slides into slot
            // i, so i is stepped back after each removal. Example: ids [1,2,3] with filter 2: 1 is
            // removed and i returns to 0, 2 is kept at index 0, then 3 is removed at index 1,
            // leaving [2].
            for (int i = 0; i < categoryDataSet.categories.size(); i++) {
                FaqCategory cat = categoryDataSet.categories.get(i);

                if (cat.getId() != catFilter) {
                    categoryDataSet.categories.remove(cat);
                    i--;
                }
            }
        }
        // Sorts ascending by sort order, so lower values appear higher in the list; the raw
        // Comparator needs the casts.
        Collections.sort(categoryDataSet.categories, new Comparator() {
            @Override
            public int compare(Object o1Raw, Object o2Raw) {
                FaqCategory o1 = (FaqCategory) o1Raw;
                FaqCategory o2 = (FaqCategory) o2Raw;

                return (int) (o1.getSortOrder() - o2.getSortOrder());
            }
        });

        categoryDataSet.categoryCounts = new HashMap<>(categoryDataSet.categories.size());
        Iterator<FaqCategory> iter = categoryDataSet.categories.iterator();

        // Removal goes through the iterator, because List.remove during iteration would throw
        // ConcurrentModificationException. After this loop every remaining category has a positive
        // entry in categoryCounts, keyed by its id.
        while (iter.hasNext()) {
            FaqCategory cat = iter.next();
            int count = ModelQueries.getFaqCategoryCount(DatabaseFactory.getAppDatabase(), cat.getId());

            if (count == 0) {
                iter.remove();
                continue;
            }

            categoryDataSet.categoryCounts.put(cat.getId(), count);
        }

        return categoryDataSet;
    }

    /**
     * Does nothing; the data set is used as load returned it.
     */
    @Override
    public void process(DataSet dataSet, Object forwardedData) {

    }

    /**
     * Returns the same data set without querying the database again.
     */
    @Override
    public DataSet reload(DataSet dataSet) {
        return dataSet;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the adapter's data set, which is the list that load filtered and
        // sorted.
        CategoryDataSet categoryDataSet = this.categoryAdapter.dataSet;
        FaqCategory cat = categoryDataSet.categories.get(position);

        CategoryDataSet categoryDataSet1 = this.categoryAdapter.dataSet;
        int count = categoryDataSet1.categoryCounts.get(categoryDataSet1.categories.get(position).getId());

        // load drops categories with zero FAQs, so this branch is reached only if the counts no
        // longer follow that rule.
        if (count == 0) {
            //shouldn't happen
            return;
        }

        // With one FAQ the questions list is skipped and the activity opens on SCREEN_DETAILS with
        // that FAQ's title and id. Otherwise it opens SCREEN_QUESTIONS with the category's name
        // and id. The id extra is therefore an FAQ id in the first case and a category id in the
        // second.
        if (count == 1) {
            Faq faq = ModelQueries.getAllFaqsForCategory(DatabaseFactory.getAppDatabase(), cat.getId()).get(0);
            openFaqDetails(faq.getTitle(), faq.getId(), FaqDetailsActivity.SCREEN_DETAILS);
        } else {
            openFaqDetails(cat.getName(), cat.getId(), FaqDetailsActivity.SCREEN_QUESTIONS);
        }
    }

    /**
     * FaqDetailsActivity reads all three extras with getExtraOrThrow, so each must be set; id goes
     * in as a long and screen as an int, matching the types it reads back.
     */
    public final void openFaqDetails(String title, long id, int screen) {
        Intent intent = new Intent(getActivity(), FaqDetailsActivity.class);
        intent.putExtra(FaqDetailsActivity.INTENT_ID, id);
        intent.putExtra(FaqDetailsActivity.INTENT_TITLE, title);
        intent.putExtra(FaqDetailsActivity.INTENT_SCREEN, screen);
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This fragment is passed as the loader, and the finished data set is handed to onReady.
        ModelCore.getCore().requestDataSet("FAQCategories", this);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);

        if (!loading) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bridania_faq_activity, container, false);
    }

    @Override
    public void onReady(DataSet dataSet) {
        // Skips all UI work when the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);

        loading = false;

        CategoryDataSet categoryData = (CategoryDataSet) dataSet;

        // An empty list shows the empty layout and leaves any existing adapter unchanged.
        if (categoryData.categories.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            // The adapter is built and set only on the first non-empty delivery. Later deliveries
            // only notify it, and it keeps the data set it was built with.
            if (categoryAdapter == null) {
                categoryAdapter = new CategoryAdapter(categoryData);
                setListAdapter(categoryAdapter);
            }
            categoryAdapter.notifyDataSetChanged();
        }
    }

    public class CategoryAdapter extends LifeCycleAdapter {

        public CategoryDataSet dataSet;
        public LayoutInflater inflater;

        public CategoryAdapter(CategoryDataSet dataSet) {
            this.dataSet = dataSet;
        }

        @Override
        public int getCount() {
            return dataSet.categories.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSet.categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return dataSet.categories.get(position).getId();
        }

        /**
         * Rows are recycled through convertView; the inflater is created from the parent's context
         * on the first inflation and then reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FaqCategory cat = dataSet.categories.get(position);

            View view = convertView;

            if (view == null) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }

                view = inflater.inflate(R.layout.faq_list_item, parent, false);
            }

            TextView titleLabel = (TextView) view.findViewById(R.id.faq_list_item_txt);

            titleLabel.setText(cat.getName());

            return view;
        }

    }

    public static class CategoryDataSet implements DataSet {

        /**
         * Maps a category id to its FAQ count; load stores only counts above zero.
         */
        public HashMap<Long, Integer> categoryCounts;
        public List<FaqCategory> categories;

        public CategoryDataSet() {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view each time the fragment resumes.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_faq_categories));
    }
}
