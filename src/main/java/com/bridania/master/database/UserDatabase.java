/*
 * Creates the user tables from the CREATORS list when the file is first made. A new table needs
 * its creator added to CREATORS to be created.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.userdb.SelectedCategory;
import com.bridania.master.userdb.SqlCreator;

/**
 * The user's own marks: artist likes, menu item tries, scheduled events and chosen categories.
 */
public class UserDatabase extends Database {

    public static final String NAME = "user.db";
    public static final int VERSION = 1;

    public static final SqlCreator[] CREATORS = {
            ArtistLike.CREATOR,
            MapPinItemSaved.CREATOR,
            ScheduledEvent.CREATOR,
            SelectedCategory.CREATOR
    };

    public UserDatabase(Context context, String databaseName) {
        super(context, databaseName);
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public void onCreate() {
        // Each creator supplies its own CREATE statement; tables are made in array order.
        for (SqlCreator creator : CREATORS) {
            execSQL(creator.getSqlCreateString());
        }
    }

    @Override
    public int onUpgrade(int oldVersion, int newVersion) {
        // No migration is done, and the reported version is simply newVersion.
        return newVersion;
    }
}
