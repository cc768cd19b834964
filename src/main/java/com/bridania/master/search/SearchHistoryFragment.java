/*
 * Shows saved search terms in a plain ListView backed by an ArrayAdapter of strings. The database
 * helper is created in onAttach and the adapter in onCreateView, and updateHistory needs both.
 * Each call reads the active app's history from SearchDatabaseHelper and replaces the adapter's
 * contents. Taps go through a SearchItemSelectedListener built around this fragment.
 */
package com.bridania.master.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bridania.master.preferences.PreferencesFactory;

import app.common.handlers.SearchItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest queries of the active app, newest first. Picking one hands it to listener, which is
 * the host activity when it is an OnSearchItemSelectedListener.
 */
public class SearchHistoryFragment extends Fragment {

    /**
     * Null when the host does not implement OnSearchItemSelectedListener.
     */
    public OnSearchItemSelectedListener listener;
    public ArrayAdapter<String> mAdapter;
    public SearchDatabaseHelper mDatabaseHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSearchItemSelectedListener) {
            listener = (OnSearchItemSelectedListener) context;
        }
        mDatabaseHelper = new SearchDatabaseHelper(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        // Taps are handed to this wrapper, which is given the fragment rather than the listener
        // field.
        final OnSearchItemSelectedListener itemSelectedListener = new SearchItemSelectedListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemSelectedListener.onItemSelected(mAdapter.getItem(position));
            }
        });
        updateHistory();
        return listView;
    }

    /**
     * Reads the history again from the search database.
     */
    public void updateHistory() {
        // Before onCreateView there is no adapter to fill, so the database is not read.
        if (mAdapter == null) {
            return;
        }
        List<String> terms = new ArrayList<>();
        Cursor cursor = mDatabaseHelper.getSearchHistory(PreferencesFactory.getGlobalPreferences().getActiveAppId());
        if (cursor != null) {
            try {
                // The first row is read before any moveToNext, so the cursor must already point at
                // its first row.
                do {
                    terms.add(cursor.getString(0));
                } while (cursor.moveToNext());
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        // The contents are replaced, not merged, so repeated updates never show a term twice.
        mAdapter.clear();
        mAdapter.addAll(terms);
    }
}
