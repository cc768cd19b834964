/*
 * Robolectric tests drive the single-choice and multi-choice category screens against a freshly
 * seeded process. Each test builds the activity, waits for its list to bind rows, taps rows and
 * confirms the dialog that echoes the choice. It then reads the selected categories back from the
 * user database. The database check comes after the confirm click, because the test relies on the
 * dialog's confirm, not the row tap, to store the selection.
 */
package com.bridania.master.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.categories.multiple.MultiCategoryListActivity;
import com.bridania.master.categories.single.CategoryListActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.onboarding.OnboardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

    @Before
    public void setUp() {
        LineupTestSupport.freshProcessWithFeed();
    }

    RecyclerView loadedList(AppCompatActivity activity) {
        RecyclerView list = activity.findViewById(R.id.category_list_recycler);
        // The wait is for position 1 because both tests tap it. An adapter alone is not enough,
        // since rows bind only after layout and findViewHolderForAdapterPosition returns null
        // until then.
        LineupTestSupport.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    /** Choosing one track keeps it and its parent selected, then onboarding goes on. */
    @Test
    public void singleChoiceSelectsTrackAndParent() {
        CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
        RecyclerView list = loadedList(activity);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Jazz", ((TextView) dialog.findViewById(R.id.category_choice_text)).getText().toString());
        dialog.findViewById(R.id.category_confirm_button).performClick();

        // The ids go into a TreeSet, so the expected string does not depend on the order the query
        // returns them in.
        assertEquals("[40, 41]", new TreeSet<>(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())).toString());
        assertEquals(OnboardingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Several tracks can be ticked; continue confirms them all. */
    @Test
    public void multipleChoiceSelectsEveryTickedTrack() {
        MultiCategoryListActivity activity = Robolectric.buildActivity(MultiCategoryListActivity.class).setup().get();
        RecyclerView list = loadedList(activity);
        TextView continueButton = activity.findViewById(R.id.continue_btn);
        // With nothing ticked the continue button starts disabled; ticking rows 0 and 1 is what
        // the test relies on to enable it.
        assertFalse(continueButton.isEnabled());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        continueButton.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping rows 0 and 1 gives the names joined with ", ", here "Rock, Jazz".
        assertEquals("Rock, Jazz", ((TextView) dialog.findViewById(R.id.category_choice_text)).getText().toString());
        dialog.findViewById(R.id.category_confirm_button).performClick();
        // Only the count is checked: two ticked rows must store exactly two categories.
        assertEquals(2, ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()).size());
    }
}
