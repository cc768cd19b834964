/*
 * Builds a white single-choice ListView in code from its arguments. The first row is "All", and
 * row i+1 is the filter at index i of mFilters, so choices map back to ids by subtracting one from
 * the position. onFilterChosen removes this fragment and then passes the chosen id to the target
 * fragment.
 */
package com.bridania.master.lineup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.view.CategoryFilterView;

import java.util.ArrayList;
import java.util.List;

/**
 * The choice list of a filter bar, laid over the screen: "All" and then one row per
 * CategoryFilter of the "CATEGORY_FILTERS" argument, with the "SELECTED_SUBTYPE_ID" one checked.
 * A tap removes the list and hands the choice to the target fragment's onActivityResult as the
 * "SELECTED_SUBTYPE_ID" extra (-1 for all), with the target request code as both request and
 * result code.
 */
public class FilterDialogFragment extends Fragment {

    public static final String CATEGORY_FILTERS = "CATEGORY_FILTERS";
    public static final String SELECTED_SUBTYPE_ID = "SELECTED_SUBTYPE_ID";

    /**
     * Row positions in the list are one more than the indexes of this list.
     */
    public ArrayList<CategoryFilter> mFilters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must contain the CATEGORY_FILTERS list, because mFilters.size() is called
        // right after.
        mFilters = getArguments().getParcelableArrayList(CATEGORY_FILTERS);
        // When no selection is passed, -1 stands for "All".
        long selectedId = getArguments().getLong(SELECTED_SUBTYPE_ID, -1L);

        List<String> names = new ArrayList<>();
        names.add(getString(R.string.category_filter_all));
        // With the filters [id 3, id 8] and a selected id of 8, the match is at i = 1, so row 2 is
        // checked. With no match, row 0 ("All") stays checked. If ids repeat, the last match wins.
        int checked = 0;
        for (int i = 0; i < mFilters.size(); i++) {
            names.add(mFilters.get(i).getName());
            if (mFilters.get(i).getId() == selectedId) {
                checked = i + 1;
            }
        }

        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        // Single-choice mode is what lets setItemChecked show the radio mark on the chosen row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        listView.setItemChecked(checked, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 maps to -1; row n maps to the id of mFilters[n-1].
                onFilterChosen(position == 0 ? -1L : mFilters.get(position - 1).getId());
            }
        });
        return listView;
    }

    public final void onFilterChosen(long categoryId) {
        Intent data = new Intent();
        data.putExtra(CategoryFilterView.EXTRA_SELECTED_SUBTYPE_ID, categoryId);

        // The list removes itself before the target is told the result.
        getFragmentManager().beginTransaction().remove(this).commit();
        // With no target fragment, the choice is dropped once the list has closed.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), getTargetRequestCode(), data);
        }
    }
}
