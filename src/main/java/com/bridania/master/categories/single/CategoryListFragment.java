/*
 * Shows the category list screen. Once the view exists, it asks CategoryListViewModel for the
 * categories in the active app's database, off the main thread. The result is delivered on the
 * main thread, where the spinner is hidden and the RecyclerView gets an adapter whose row clicks
 * go to a CategorySelectionListener built around this fragment. Subscriptions live in one
 * CompositeDisposable created in onViewCreated and disposed in onDestroy. A separate app bar
 * listener shows or hides the toolbar body text as the bar collapses.
 */
package com.bridania.master.categories.single;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fest.dialog.CategorySelectionListener;

import com.bridania.master.R;
import com.bridania.master.categories.CategoryListViewModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestTextView;
import com.google.android.material.appbar.AppBarLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class CategoryListFragment extends Fragment {

    /**
     * Set in onViewCreated and disposed in onDestroy, so onDestroy depends on onViewCreated having
     * run first.
     */
    public CompositeDisposable disposables;

    public static CategoryListFragment newInstance(){
        return new CategoryListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_list_landing_layout, container, false);
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        disposables = new CompositeDisposable();

        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
        RecyclerView recyclerView = view.findViewById(R.id.category_list_recycler);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        FestTextView toolbarBodyText = view.findViewById(R.id.toolbar_body_text);
        CategoryListViewModel viewModel = ViewModelProviders.of(this).get(CategoryListViewModel.class);
        // The database is picked by the app id in the active preferences at the moment the view is
        // created.
        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        // subscribeOn(io) keeps the query off the UI thread; observeOn(mainThread) is needed
        // because the callback touches views.
        disposables.add(
                viewModel.getCategoryList(db)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categoriesList -> {

                    progressBar.setVisibility(View.GONE);

                    // The RecyclerView is configured only when data arrives, so until then the
                    // screen shows just the progress bar.
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // The adapter casts this listener to CategorySelectionListener when a row is
                    // clicked, so it must be that type.
                    recyclerView.setAdapter(new CategoryListRecyclerAdapter(categoriesList, new CategorySelectionListener(this)));

                })
        );

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // An offset of 0 means the app bar is fully expanded. Any scroll away, for example
                // an offset of -1, hides the text.
                if (offset == 0)
                    toolbarBodyText.setVisibility(View.VISIBLE);
                else
                    toolbarBodyText.setVisibility(View.GONE);
            }
        });
    }
}
