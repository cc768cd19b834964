/*
 * Builds the sponsor list by reading only the ids from the app database in ascending sort order,
 * then asking ModelCore for each Sponsors model. A model that fails to load is logged and skipped,
 * so the list can be shorter than the table. hasSponsors builds the whole list just to test
 * whether it is empty.
 */
package com.bridania.master.lineup.sponsor;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Sponsors;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sponsors of the active app's feed, which the lists show in a rotating banner. Read through
 * ModelCore, whose model cache keeps them.
 */
public class SponsorsCache {

    /**
     * The sponsors in sort order; one that fails to load is left out.
     */
    public static List<Sponsors> getSponsors() {
        // Only ids are selected, so the SQL ORDER BY is the only ordering the result keeps;
        // ModelCore supplies the rest of each row.
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT " + Sponsors.KEY_SPONSOR_ID + " FROM "
                + Sponsors.KEY_TABLE_NAME + " ORDER BY " + Sponsors.KEY_SORT_ORDER + " ASC");
        List<Sponsors> sponsors = new ArrayList<>();
        for (long id : Utils.convertCursorToIds(cursor)) {
            try {
                // A failure here drops only this sponsor and the loop goes on with the next id.
                sponsors.add((Sponsors) ModelCore.getCore().requestModel(Model.ModelType.SPONSORS, id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sponsors;
    }

    public static boolean hasSponsors() {
        return !getSponsors().isEmpty();
    }
}
