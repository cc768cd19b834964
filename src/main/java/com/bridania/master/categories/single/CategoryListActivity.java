/*
 * Hosts the single-category picker: it inflates a layout with a container view and places a new
 * CategoryListFragment in it. It also records a screen view each time the activity comes to the
 * foreground.
 */
package com.bridania.master.categories.single;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

public class CategoryListActivity extends BaseActivity {
	
	public CategoryListActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.category_list);
	    setTitle(R.string.category_list_select);

		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
	    // This runs on every onCreate, including recreation, so a new fragment replaces any
	    // fragment the manager restored into the container.
	    ft.replace(R.id.container, new CategoryListFragment());
	    ft.commit();
    }

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsManagerVersion4.trackScreenView(this, CategoryListActivity.class);
	}
}
