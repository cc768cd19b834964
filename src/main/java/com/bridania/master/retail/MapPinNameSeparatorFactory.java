/*
 * Decides where letter headers go in a name-sorted POI list and builds them. needsSeparator
 * compares the header letters of neighbouring items, and makeSeparator shows the current item's
 * letter in a reused or newly inflated TextView.
 */
package com.bridania.master.retail;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.POI;

/**
 * Letter headers for a POI list in A–Z order: a header comes before the first name of each
 * letter. A leading "The " is skipped as in the list's sort, and names that do not start with a
 * letter share the "#" header.
 */
public class MapPinNameSeparatorFactory implements SeparatorAdapter.SeparatorFactory<POI> {

    public final Activity activity;

    public MapPinNameSeparatorFactory(Activity activity) {
        this.activity = activity;
    }

    /**
     * The header letter of a name, for example "The Bar" gives "B" and "7 Bites" gives "#".
     */
    public static String getLetter(String name) {
        // The prefix test ignores case, so "THE Inn" also loses its first four characters. A name
        // of exactly "The " becomes empty and goes under "#".
        if (name.toLowerCase().startsWith("the ")) {
            name = name.substring(4);
        }
        if (name.isEmpty() || !Character.isLetter(name.charAt(0))) {
            return "#";
        }
        return name.substring(0, 1).toUpperCase();
    }

    @Override
    public boolean needsSeparator(POI previousItem, POI currentItem) {
        // The first row has no previous item and always gets a header. After that a header appears
        // only where the letter changes; for example, "Apple" followed by "The Anchor" both give
        // "A", so no header goes between them.
        return previousItem == null || !getLetter(previousItem.getName()).equals(getLetter(currentItem.getName()));
    }

    @Override
    public View makeSeparator(POI value, View convertView) {
        // A non-null convertView is taken to be a header built here earlier; it is reused and only
        // its text is reset.
        TextView separator = (TextView) convertView;
        if (separator == null) {
            separator = (TextView) activity.getLayoutInflater().inflate(R.layout.poi_list_separator, null);
        }
        separator.setText(getLetter(value.getName()));
        return separator;
    }
}
