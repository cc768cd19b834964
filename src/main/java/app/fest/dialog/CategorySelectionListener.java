/*
 * Handles a category tap by showing a confirmation card with the category name. Cancel only closes
 * the card. Confirm replaces the user's stored category selection, logs an analytics event and
 * opens onboarding. The selection rows it saves to the user database are marked dirty and
 * selected.
 */
package app.fest.dialog;

import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.categories.single.CategoryListFragment;
import com.bridania.master.categories.single.CategoryListRecyclerAdapter;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Categories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.userdb.SelectedCategory;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestCardDialog;
import com.bridania.master.view.FestTextView;

public class CategorySelectionListener implements CategoryListRecyclerAdapter.CategoryClickListener {

  public final CategoryListFragment fragment;

  public CategorySelectionListener(CategoryListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCategorySelected(Categories cat) {
    // A new dialog is built on each tap, and its views are looked up from the modal layout after
    // show().
    FestCardDialog dialog = new FestCardDialog(fragment.getContext());
    dialog.setContentView(R.layout.category_list_selected_modal);

    dialog.show();

    FestTextView categoryTextView = (FestTextView) dialog.findViewById(R.id.category_choice_text);
    categoryTextView.setText(cat.getCategoryName());

    FestButton cancelButton = (FestButton) dialog.findViewById(R.id.category_cancel_button);
    FestButton confirmButton = (FestButton) dialog.findViewById(R.id.category_confirm_button);

    // Cancel only dismisses the card; nothing is written.
    cancelButton.setOnClickListener(new FestCardDismissListener(dialog));

    confirmButton.setOnClickListener(v -> {
      // Every prior selection is cleared first, so afterwards the confirmed category and its
      // parent are the only selected ones.
      ModelQueries.deselectAllCategories(DatabaseFactory.getUserDatabase());

      SelectedCategory selectedCategory = new SelectedCategory(cat.getId());
      selectedCategory.setIsDirty(true);
      selectedCategory.setIsSelected(true);

      selectedCategory.save(DatabaseFactory.getUserDatabase());

      //If the selected category has a parent, mark its parent as selected too
      if (cat.getCategoryParentId() != 0) {
        SelectedCategory parentSelectedCat = new SelectedCategory(cat.getCategoryParentId());
        parentSelectedCat.setIsDirty(true);
        parentSelectedCat.setIsSelected(true);

        parentSelectedCat.save(DatabaseFactory.getUserDatabase());
      }

      dialog.dismiss();

      // The event records the schedule-tracks category and the chosen track name under the
      // choose-track event.
      Bundle args = new Bundle();
      args.putString(fragment.getString(R.string.analytics_param_key_category),
          fragment.getString(R.string.analytics_param_value_schedule_tracks));
      args.putString(fragment.getString(R.string.analytics_param_key_trackname),
          cat.getCategoryName());
      AnalyticsManagerVersion4.trackEvent(fragment.getContext(),
          fragment.getString(R.string.analytics_event_choosetrack), args);

      // Onboarding is started from the fragment's context only after the writes and the analytics
      // event.
      Intent intent = new Intent(fragment.getContext(), OnboardingActivity.class);
      fragment.startActivity(intent);
    });

  }
}
