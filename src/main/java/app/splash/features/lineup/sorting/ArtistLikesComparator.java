/*
 * Orders artists by descending like count.
 */
package app.splash.features.lineup.sorting;

import com.bridania.master.model.Artist;

import java.util.Comparator;

public final class ArtistLikesComparator implements Comparator {
    // Most liked artist first
    @Override
    public final int compare(Object first, Object second) {
        // Second minus first is positive when second has more likes, so artists with 5 and 9 likes
        // sort as 9 then 5.
        return (int)(((Artist)second).getLikes() - ((Artist)first).getLikes());
    }
}
