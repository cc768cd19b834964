/*
 * Provides a base for list screens. onCreate inflates the layout chosen by the constructor and
 * requires a ListView with id android.R.id.list. It forwards item clicks to the abstract
 * onListItemClick and adds a spacer header headerHeight dp tall. setListAdapter, getListAdapter
 * and setEmptyView all act on mListView, so they only work after onCreate has assigned it.
 */
package com.bridania.master.social;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;

public abstract class BaseListActivity extends AnalyticActivity {
    public ListView mListView;
    public final int layoutResId;
    public final int headerHeight;

    public BaseListActivity() {
        this(R.layout.base_list_activity);
    }

    public BaseListActivity(int layoutResId) {
        // The one-argument form uses a 5 dp spacer header.
        this(layoutResId, 5);
    }

    public BaseListActivity(int layoutResId, int headerHeight) {
        this.layoutResId = layoutResId;
        this.headerHeight = headerHeight;
    }

    public ListAdapter getListAdapter() {
        return mListView.getAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(layoutResId);

        mListView = findViewById(android.R.id.list);
        // Fails at once when a subclass layout lacks the list id, instead of a null dereference
        // later in the adapter or empty-view calls.
        if (mListView == null) {
            throw new IllegalStateException("Could not find a view with id android.R.id.list");
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                BaseListActivity.this.onListItemClick((ListView) l, v, position, id);
            }
        });

        // Spacer header view at the top of the list, headerHeight dp tall
        final View spacer = new View(this);
        // applyDimension turns dp into pixels and the cast truncates. For example, 5 dp at density
        // 2.0 gives 10 px.
        spacer.setLayoutParams(new AbsListView.LayoutParams(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headerHeight, getResources().getDisplayMetrics())));
        // ListView positions count header views, so the position passed to onListItemClick is 1
        // for the first adapter row, not 0.
        mListView.addHeaderView(spacer);
    }

    public abstract void onListItemClick(ListView l, View v, int position, long id);

    public void setEmptyView(View emptyView) {
        setEmptyView(emptyView, true);
    }

    public void setEmptyView(View emptyView, boolean add) {
        // With add true, the empty view is attached to the list's parent, which must be a
        // ViewGroup or the cast throws.
        if (add) ((ViewGroup) mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);
    }

    public void setListAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }
}
