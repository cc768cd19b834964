/*
 * Hosts MultiCategoryListFragment in the container view. It forwards the optional category-id
 * string from the launching intent into the fragment's arguments. It also records an analytics
 * screen view each time it resumes.
 */
package com.bridania.master.categories.multiple;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

public class MultiCategoryListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list);

        setTitle(R.string.category_list_select);

        String categoryIds = getIntent().getStringExtra(MultiCategoryListFragment.CATEGORY_IDS);
        Bundle selectionDetails = new Bundle();
        // When the extra is absent, the bundle stays empty and the fragment falls back to loading
        // every category.
        if (categoryIds != null) {
            selectionDetails.putString(MultiCategoryListFragment.CATEGORY_IDS, categoryIds);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment selectMultiCategoryListFragment = Fragment.instantiate(this, MultiCategoryListFragment.class.getName(), selectionDetails);
        // replace runs on every onCreate, including recreation. A new fragment therefore takes the
        // container's place over any fragment the manager restored.
        fragmentTransaction.replace(R.id.container, selectMultiCategoryListFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from another screen logs another view.
        AnalyticsManagerVersion4.trackScreenView(this, MultiCategoryListActivity.class);
    }
}
