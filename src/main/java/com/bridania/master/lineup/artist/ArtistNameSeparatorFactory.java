/*
 * Supplies SeparatorAdapter with a header before each new initial in the artist list. getLetter
 * works out a name's initial, needsSeparator compares the initials of neighbouring artists, and
 * makeSeparator draws the header with EventDaySeparatorFactory's shared header view.
 */
package com.bridania.master.lineup.artist;

import android.app.Activity;
import android.view.View;

import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.model.Artist;

/**
 * Letter headers for the A-Z lineup: a separator before the first artist of each letter. The
 * letter is the first one of the name with a leading "The " left out, as the lineup sorts; names
 * that start with anything but a letter share "#".
 */
public class ArtistNameSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Artist> {

    /**
     * The activity is kept only to build the header views.
     */
    public final Activity mActivity;

    public ArtistNameSeparatorFactory(Activity activity) {
        mActivity = activity;
    }

    public static String getLetter(Artist artist) {
        // A null name is treated as an empty one, which puts it under "#".
        String name = artist.getName() == null ? "" : artist.getName().trim();
        // The comparison is case-insensitive and needs the trailing space. "The Beatles" gives
        // "B", while a name of just "The" keeps its "T".
        if (name.toLowerCase().startsWith("the ")) {
            name = name.substring(4).trim();
        }
        // Empty names, or names starting with a digit or symbol, such as "2Pac", go under "#".
        if (name.isEmpty() || !Character.isLetter(name.charAt(0))) {
            return "#";
        }
        // The initial is upper-cased, so "abba" and "ABBA" share the header "A".
        return name.substring(0, 1).toUpperCase();
    }

    @Override
    public boolean needsSeparator(Artist previousItem, Artist currentItem) {
        // The first artist always gets a header; later artists get one when their initial differs
        // from the one before.
        return previousItem == null || !getLetter(previousItem).equals(getLetter(currentItem));
    }

    @Override
    public View makeSeparator(Artist value, View convertView) {
        return EventDaySeparatorFactory.makeHeader(mActivity, getLetter(value), convertView);
    }
}
