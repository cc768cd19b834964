/*
 * Creates the proximity tables through each model's create statement when the database file is
 * first made, and does no migration on upgrade.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupReaction;
import com.bridania.master.proximity.models.GroupStatus;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.RuleGroup;

/**
 * The presence rules, groups, their status and reactions received from the proximity server.
 */
public class ProximityDatabase extends Database {

    public static final String NAME = "proximity.db";
    public static final int VERSION = 1;

    public ProximityDatabase(Context context, String databaseName) {
        super(context, databaseName);
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public void onCreate() {
        execSQL(Group.getSqlCreateString());
        execSQL(GroupStatus.getSqlCreateString());
        execSQL(GroupReaction.getSqlCreateString());
        execSQL(RuleGroup.getSqlCreateString());
        execSQL(Rule.getSqlCreateString());
        execSQL(Reaction.getSqlCreateString());
    }

    @Override
    public int onUpgrade(int oldVersion, int newVersion) {
        // Returns newVersion without touching any table; at VERSION 1 there is no older schema to
        // migrate.
        return newVersion;
    }
}
