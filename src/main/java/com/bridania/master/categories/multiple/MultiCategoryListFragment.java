/*
 * Shows a multi-select category list and saves the user's picks. onViewCreated loads categories on
 * an IO thread, either all of them or those named by the id string in the arguments, then builds
 * the adapter on the main thread. categoryItemInterface adds or removes each tapped category in
 * the shared categories list and enables continue only while that list is nonempty. Continue opens
 * a dialog listing the picks by sort order. Confirm clears earlier selections in the user
 * database, saves each pick and its parent, logs one analytics event per pick, and starts
 * OnboardingActivity.
 */
package com.bridania.master.categories.multiple;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.categories.CategoryListViewModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Categories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.SelectedCategory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestCardDialog;
import com.bridania.master.view.FestTextView;
import com.google.android.material.appbar.AppBarLayout;

import common.text.builder.util.MessageBuilder;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiCategoryListFragment extends Fragment {


    /**
     * Serves as both the intent extra key read by the activity and the fragment argument key.
     */
    public static final String CATEGORY_IDS = "category_ids";
    /**
     * Created in onViewCreated and disposed in onDestroy. It therefore must not be touched before
     * the view exists.
     */
    public CompositeDisposable disposables;
    public FestButton continue_btn;
    /**
     * Holds the user's current selection, not the loaded list. Item clicks change it and the
     * confirm step reads it.
     */
    public List<Categories> categories;

    /**
     * Without arguments, categoryIds is null and the full category list is loaded.
     */
    public static MultiCategoryListFragment newInstance() {
        return new MultiCategoryListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_category_list_landing_layout, container, false);
    }

    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        disposables = new CompositeDisposable();

        final AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
        RecyclerView recyclerView = view.findViewById(R.id.category_list_recycler);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        FestTextView toolbarBodyText = view.findViewById(R.id.toolbar_body_text);

        continue_btn = view.findViewById(R.id.continue_btn);
        // Stays disabled until the first item is checked.
        continue_btn.setEnabled(false);

        // One dialog is created per view and reused on every continue click.
        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.multi_category_list_selected_modal);

        CategoryListViewModel viewModel = ViewModelProviders.of(this).get(CategoryListViewModel.class);
        Database appDatabase = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
        // Reset to empty each time the view is created, so earlier checks do not carry over.
        categories = new ArrayList<>();

        // Missing arguments or a missing key both lead to the full list.
        String categoryIds = getArguments() != null ? getArguments().getString(CATEGORY_IDS) : null;
        Single<List<Categories>> categoriesSingleList;
        if (categoryIds != null) {
            categoriesSingleList = viewModel.getCategoryListFromCategoryIds(appDatabase, categoryIds);
        } else {
            categoriesSingleList = viewModel.getCategoryList(appDatabase);
        }

        // The query runs on the IO scheduler and the callback runs on the main thread, so views
        // are only touched there. Adding the subscription lets onDestroy cancel a load that is
        // still pending.
        disposables.add(categoriesSingleList
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> {
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setHasFixedSize(true);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // Lets the RecyclerView keep as many off-screen rows cached as there are
                    // categories.
                    recyclerView.setItemViewCacheSize(c.size());
                    // The adapter reports checks through categoryItemInterface, which keeps the
                    // selection in this fragment.
                    MultiCategoryListRecyclerAdapter adapter = new MultiCategoryListRecyclerAdapter(c, categoryItemInterface, getContext());
                    recyclerView.setAdapter(adapter);
                }));


        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
                final FestTextView categoryChoice = dialog.findViewById(R.id.category_choice_text);
                // Sorts the shared selection list in place by sort order, using the difference
                // cast to int. Sort orders 3 and 1 give 2, so the second category comes first.
                Collections.sort(categories, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Categories cat1 = (Categories) o1;
                        Categories cat2 = (Categories) o2;
                        return (int) (cat1.getSortOder() - cat2.getSortOder());
                    }
                });

                ArrayList<String> selectedCategoriesList = new ArrayList<>();
                for (Categories choice : categories) {
                    selectedCategoriesList.add(choice.getCategoryName());
                }
                // The dialog text lists the sorted category names joined by the Utils helper.
                categoryChoice.setText(Utils.listToCommaSeparatedStringWithSpace(selectedCategoriesList));
                Button cancelBtn = dialog.findViewById(R.id.category_cancel_button);
                Button confirmBtn = dialog.findViewById(R.id.category_confirm_button);
                // These listeners are set again on every continue click, and each call replaces
                // the previous listener.
                cancelBtn.setOnClickListener(dismiss -> dialog.dismiss());
                confirmBtn.setOnClickListener(view3 -> {
                    // Clearing all selections first means categories unchecked in this session do
                    // not stay selected.
                    ModelQueries.deselectAllCategories(DatabaseFactory.getUserDatabase());
                    Bundle bundle;

                    for (int i = 0; i < categories.size(); i++) {
                        SelectedCategory selectedCategory = new SelectedCategory(categories.get(i).getId());
                        selectedCategory.setIsDirty(true);
                        selectedCategory.setIsSelected(true);
                        selectedCategory.save(DatabaseFactory.getUserDatabase());

                        // A parent id of 0 means no parent. Otherwise the parent is saved as
                        // selected too, once for each selected child, so two children of one
                        // parent save that parent twice.
                        if(categories.get(i).getCategoryParentId() != 0){
                            SelectedCategory parentCategory = new SelectedCategory(categories.get(i).getCategoryParentId());
                            parentCategory.setIsDirty(true);
                            parentCategory.setIsSelected(true);
                            parentCategory.save(DatabaseFactory.getUserDatabase());
                        }

                        // A fresh bundle is built for each category, so every pick logs its own
                        // choosetrack event.
                        bundle = new Bundle();
                        bundle.putString(getString(R.string.analytics_param_key_category),
                                getString(R.string.analytics_param_value_schedule_tracks));
                        bundle.putString(getString(R.string.analytics_param_key_trackname), categories.get(i).getCategoryName());
                        String eventName = getString(R.string.analytics_event_choosetrack);
                        AnalyticsManagerVersion4.trackEvent(getContext(), eventName, bundle);
                    }

                    Intent launchMain = new Intent(getContext(), OnboardingActivity.class);
                    startActivity(launchMain);
                });

            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verOffset) {
                // The body text shows only when the app bar is fully expanded, at offset 0, and
                // hides at any other offset.
                if (verOffset == 0) toolbarBodyText.setVisibility(View.VISIBLE);
                else toolbarBodyText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels the category load if it has not finished yet.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Initialized during construction, before onViewCreated creates categories. Clicks only arrive
     * after the adapter exists, which happens later.
     */
    MultiCategoryListRecyclerAdapter.CategoryItemInterface categoryItemInterface = new MultiCategoryListRecyclerAdapter.CategoryItemInterface() {
        @Override
        public void onItemClick(@NotNull View viewLocation,
                                @Nullable Categories categoryName,
                                boolean isLongClick,
                                boolean isChecked) {
            if (categoryName != null) {
                if (isChecked) {
                    categories.add(categoryName);
                } else {
                    // Removal relies on Categories equality to find the item that was added
                    // earlier.
                    categories.remove(categoryName);
                }
                // Continue is enabled only while at least one category is checked.
                continue_btn.setEnabled(categories.size() != 0);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public boolean getMultiSelectMode() {
            // Tells the adapter to allow several items to be checked at once.
            return true;
        }
    };

    public static MultiCategoryListFragment newInstance(String categoryIds) {
        // Stores categoryIds under CATEGORY_IDS, which is where onViewCreated reads it back.
        Bundle arguments = MessageBuilder.createBundle(CATEGORY_IDS, categoryIds);
        MultiCategoryListFragment multiCategoryListFragment = new MultiCategoryListFragment();
        multiCategoryListFragment.setArguments(arguments);
        return multiCategoryListFragment;
    }

}
