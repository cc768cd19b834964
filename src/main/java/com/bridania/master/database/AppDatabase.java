/*
 * Defines the app's local SQLite schema and keeps existing database files current across schema
 * versions. A static list collects the CREATE statements of the model tables, and onCreate runs
 * them in order when a new file is made. When the stored version is below VERSION, the base class
 * calls onUpgrade, which applies additive CREATE and ALTER TABLE steps for each version the file
 * has not yet reached. The steps are separate if checks in ascending order, so an old file passes
 * through every later step. Each step catches its own exceptions, so one failing statement does
 * not stop the rest of the chain.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.facebook.sharing.FacebookGeneral;
import com.bridania.master.facebook.sharing.FacebookLocation;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Categories;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.EventArtist;
import com.bridania.master.model.EventReview;
import com.bridania.master.model.EventType;
import com.bridania.master.model.FacebookFriendLocation;
import com.bridania.master.model.Faq;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.FeaturedEvent;
import com.bridania.master.model.FeaturedMapPin;
import com.bridania.master.model.FeaturedNews;
import com.bridania.master.model.Feed;
import com.bridania.master.model.Filter;
import com.bridania.master.model.FilterImageOverlays;
import com.bridania.master.model.FoodType;
import com.bridania.master.model.Map;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.MapPinItemTypes;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.MapPinSubTypes;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.MenuItem;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingTypes;
import com.bridania.master.model.Partners;
import com.bridania.master.model.PushTag;
import com.bridania.master.model.RadioHistory;
import com.bridania.master.model.SavedPin;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Social;
import com.bridania.master.model.Sponsors;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.model.SubTypes;
import com.bridania.master.model.VendorFoodType;
import com.bridania.master.model.VendorReview;
import com.bridania.master.model.Weathers;
import com.bridania.master.proximity.manager.geofence.GeoNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Concrete schema for the Database wrapper: the base class opens or creates the file and calls
 * back into getVersion, onCreate and onUpgrade.
 */
public class AppDatabase extends Database {

    /**
     * Schema version the base class writes into the file. It must equal the highest step handled
     * in onUpgrade, whose last check is oldVersion < 57. A step numbered above VERSION would never
     * run, because the base class only calls onUpgrade when the stored version is below this
     * value.
     */
    public static final int VERSION = 57;

    /**
     * Filled once when the class loads and read by onCreate in insertion order, so a new database
     * gets the array's tables first and the Social tables last.
     */
    public static final List<String> sqlCreateStatements = new ArrayList<String>();

    static {

        // Each entry is the CREATE statement that one model supplies; the three Facebook sharing
        // classes are instantiated only to obtain theirs. Adding an entry covers new installs
        // only, so existing files also need a matching step in onUpgrade.
        String[] createStatementArray = {
                Artist.LOADER.getSqlCreateString(),
                Categories.LOADER.getSqlCreateString(),
                Event.LOADER.getSqlCreateString(),
                EventArtist.LOADER.getSqlCreateString(),
                EventReview.LOADER.getSqlCreateString(),
                EventType.LOADER.getSqlCreateString(),
                Faq.LOADER.getSqlCreateString(),
                FaqCategory.LOADER.getSqlCreateString(),
                FeaturedEvent.LOADER.getSqlCreateString(),
                FeaturedMapPin.LOADER.getSqlCreateString(),
                Feed.LOADER.getSqlCreateString(),
                Filter.LOADER.getSqlCreateString(),
                FilterImageOverlays.LOADER.getSqlCreateString(),
                FoodType.LOADER.getSqlCreateString(),
                MapPinCategories.LOADER.getSqlCreateString(),
                MapPinItems.LOADER.getSqlCreateString(),
                MapPinSubTypes.LOADER.getSqlCreateString(),
                MapPinItemTypes.LOADER.getSqlCreateString(),
                MapPinTypes.LOADER.getSqlCreateString(),
                MenuItem.LOADER.getSqlCreateString(),
                News.LOADER.getSqlCreateString(),
                Parking.LOADER.getSqlCreateString(),
                ParkingTypes.LOADER.getSqlCreateString(),
                Partners.LOADER.getSqlCreateString(),
                POI.LOADER.getSqlCreateString(),
                PushTag.LOADER.getSqlCreateString(),
                RadioHistory.LOADER.getSqlCreateString(),
                ScheduleDay.LOADER.getSqlCreateString(),
                Sponsors.LOADER.getSqlCreateString(),
                Stage.LOADER.getSqlCreateString(),
                StageAddress.LOADER.getSqlCreateString(),
                SubTypes.LOADER.getSqlCreateString(),
                VendorFoodType.LOADER.getSqlCreateString(),
                VendorReview.LOADER.getSqlCreateString(),
                MapPinAddress.LOADER.getSqlCreateString(),
                Weathers.LOADER.getSqlCreateString(),
                new FacebookSchedule().getSqlCreateString(),
                new FacebookLocation().getSqlCreateString(),
                new FacebookGeneral().getSqlCreateString(),
                // GEO
                GeoNotification.LOADER.getSqlCreateString(),
                //featured news
                FeaturedNews.LOADER.getSqlCreateString(),
                //event alert
                EventAlert.LOADER.getSqlCreateString(),
                //saved pin
                SavedPin.LOADER.getSqlCreateString(),
                Map.LOADER.getSqlCreateString(),
                // Social
                FacebookFriendLocation.LOADER.getSqlCreateString(),

        };

        sqlCreateStatements.addAll(Arrays.asList(createStatementArray));
        // Social supplies an array of statements rather than a single one, and all of them are
        // appended after the array entries.
        sqlCreateStatements.addAll(Arrays.asList(Social.SQL_CREATE_STRINGS));
    }

    /**
     * The superclass constructor already opens, creates or upgrades the database, so it is ready
     * when this call returns.
     */
    public AppDatabase(Context context, String databaseName) {
        super(context, databaseName);
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public void onCreate() {
        // The first statement that throws stops the loop. If it is an SQLiteException, the base
        // createDatabase then deletes the half-built file and rethrows.
        for (String sqlStatement : sqlCreateStatements) {
            execSQL(sqlStatement);
        }
    }

    @Override
    public int onUpgrade(int oldVersion, int newVersion) {
        // Files at version 7 or older are not migrated: the file is dropped and rebuilt from
        // sqlCreateStatements, losing its rows, and newVersion is returned at once.
        // dropAndCreateDatabase replaces the base class's database handle, and the base class then
        // stamps the version on that new handle.
        if (oldVersion <= 7) {
            dropAndCreateDatabase();
            return newVersion;
        }

        // A request to move to an older version returns newVersion and changes nothing.
        if (oldVersion > newVersion) {
            return newVersion;
        }

        // Each block below is an independent if, not an else-if, so a file runs every block above
        // its version in ascending order. For example, oldVersion 50 skips everything through the
        // < 50 block and then runs the < 51 to < 57 blocks in turn.
        if (oldVersion < 23) {
            upgradeToVersion23();
        }

        if (oldVersion < 24) {
            upgradeToVersion24();
        }

        if (oldVersion < 25) {
            upgradeToVersion25();
        }

        if (oldVersion < 26) {
            upgradeToVersion26();
        }

        if (oldVersion < 29) {
            upgradeToVersion29();
        }

        if (oldVersion < 30) {
            upgradeToVersion30();
        }

        if (oldVersion < 32) {
            upgradeToVersion32();
        }

        if (oldVersion < 33) {
            upgradeToVersion33();
        }

        if (oldVersion < 34) {
            upgradeToVersion34();
        }

        if (oldVersion < 35) {
            upgradeToVersion35();
        }

        if (oldVersion < 37) {
            upgradeToVersion37();
        }

        if (oldVersion < 38) {
            upgradeToVersion38();
        }

        if (oldVersion < 39) {
            // Inline steps follow the same pattern as the upgradeToVersion methods. The first
            // statement that throws ends its try block, the remaining statements of that block are
            // skipped, and the exception is discarded before the next version check runs.
            try {
                // Because the CREATE comes first here, a failure in it also skips the three News
                // columns below.
                execSQL(FeaturedNews.LOADER.getSqlCreateString());
                execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN IsFeatured BOOLEAN");
                execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN SmallImageUrl TEXT");
                execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN BigImageUrl TEXT");

            } catch (Exception ignored) {
            }
        }

        if (oldVersion < 40) {
            try {
                execSQL(ScheduleDay.LOADER.getSqlCreateString());
                execSQL("ALTER TABLE " + ScheduleDay.LOADER.getTableName() + " ADD COLUMN ScheduleDayTitle TEXT");
            } catch (Exception ignored) {
            }
        }

        if (oldVersion < 41) {
            try {
                execSQL(News.LOADER.getSqlCreateString());
                execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN HasRead BOOLEAN");
            } catch (Exception ignored) {
            }

        }

        if (oldVersion < 42) {
            try {
                // If this News create statement throws, the sort columns below on MapPinTypes, POI
                // and SubTypes are not added.
                execSQL(News.LOADER.getSqlCreateString());
                execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN StartSortTypeId INTEGER");
                execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
                execSQL("ALTER TABLE " + SubTypes.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
            } catch (Exception ignored) {
            }
        }

        if (oldVersion < 43) {
            try {
                execSQL(PushTag.LOADER.getSqlCreateString());
            } catch (Exception ignored) {
            }
        }

        if (oldVersion < 44) {
            try {
                execSQL(EventAlert.LOADER.getSqlCreateString());
            } catch (Exception ignored) {
            }
        }

        // There are no blocks for 45 or 48, so a file at 45 continues with this check and a file
        // at 48 continues with the < 49 block.
        if (oldVersion < 46) {
            upgradeToVersion46();
        }


        if (oldVersion < 47) {
            upgradeToVersion47();
        }

        if (oldVersion < 49) {
            try {

                // These thirteen statements share one try block. One failing statement, for
                // example an ALTER for a column that already exists, leaves every later column and
                // table in this block absent.
                execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN MapPinCategoryId INTEGER");
                execSQL("ALTER TABLE " + Stage.LOADER.getTableName() + " ADD COLUMN MapPinCategoryId INTEGER");

                execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN PreferredMapId INTEGER");
                execSQL("ALTER TABLE " + Stage.LOADER.getTableName() + " ADD COLUMN PreferredMapId INTEGER");

                execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN MapIds TEXT");
                execSQL("ALTER TABLE " + Stage.LOADER.getTableName() + " ADD COLUMN MapIds TEXT");

                execSQL(SavedPin.LOADER.getSqlCreateString());

                execSQL(Map.LOADER.getSqlCreateString());

                execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");

                execSQL("ALTER TABLE " + MapPinCategories.LOADER.getTableName() + " ADD COLUMN CanGroup INTEGER");
                execSQL("ALTER TABLE " + MapPinCategories.LOADER.getTableName() + " ADD COLUMN IconUrl STRING");

                execSQL("ALTER TABLE " + Parking.LOADER.getTableName() + " ADD COLUMN MapIds STRING");
                execSQL("ALTER TABLE " + Parking.LOADER.getTableName() + " ADD COLUMN PreferredMapId STRING");


            } catch (Exception ignored) {
            }
        }

        if (oldVersion < 50) {
            try {
                execSQL(FacebookFriendLocation.LOADER.getSqlCreateString());
            } catch (Exception ignored) {
            }
        }

        if (oldVersion < 51) {
            try {
                execSQL("ALTER TABLE " + Weathers.LOADER.getTableName() + " ADD COLUMN Popmm TEXT");
            } catch (Exception ignored) {
            }
        }

        if (oldVersion < 52) {
            try {

                // Categories is created in the same try block as the two CategoryIds columns, so a
                // failing create also skips those columns.
                execSQL(Categories.LOADER.getSqlCreateString());

                execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN CategoryIds TEXT");
                execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN CategoryIds TEXT");

            } catch (Exception ignored) {
            }
        }

        if (oldVersion < 53) {
            try {
                // The Categories create statement runs again before Event's three CommonUrl
                // columns; if it throws, those columns are not added.
                execSQL(Categories.LOADER.getSqlCreateString());
                execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN CommonUrl TEXT");
                execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN CommonUrlButtonText TEXT");
                execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN CommonUrlButtonColor TEXT");
            } catch (Exception ignored) {
            }
        }

        if (oldVersion < 54) {
            try {
                execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN IsSegmentedPush BOOLEAN");
            } catch (Exception ignored) {
            }
        }

        if (oldVersion < 55) {
            try {
                execSQL(FeaturedMapPin.LOADER.getSqlCreateString());
            } catch (Exception ignored) {
            }
        }

        if (oldVersion < 56) {
            try {
                // PushTag is created before its SortOrder column is added, so a throwing create
                // also skips the ALTER.
                execSQL(PushTag.LOADER.getSqlCreateString());
                execSQL("ALTER TABLE " + PushTag.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
            } catch (Exception ignored) {
            }
        }

        if (oldVersion < 57) {
            try {
                execSQL("ALTER TABLE " + Categories.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
            } catch (Exception ignored) {
            }
        }

        // Every return in this method reports newVersion, even when steps above failed silently.
        // The base class therefore stamps the file as fully current, and failed steps are not
        // retried on a later open.
        return newVersion;
    }

    /**
     * Adds Event's two absolute time columns. If the first ALTER throws, the second is skipped and
     * the exception is discarded, so onUpgrade continues with the next step.
     */
    public void upgradeToVersion23() {
        try {
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN AbsoluteStartTime INTEGER");
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN AbsoluteEndTime INTEGER");
        } catch (Exception ignored) {
        }
    }

    public void upgradeToVersion24() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN MapPinWebsite TEXT");
        } catch (Exception ignored) {
        }
    }

    /**
     * Both MapPinItemTypes columns share one try block, so a failure adding MapPinItemId also
     * leaves SubTypeId absent.
     */
    public void upgradeToVersion25() {
        try {
            execSQL("ALTER TABLE " + MapPinItemTypes.LOADER.getTableName() + " ADD COLUMN MapPinItemId INTEGER");
            execSQL("ALTER TABLE " + MapPinItemTypes.LOADER.getTableName() + " ADD COLUMN SubTypeId INTEGER");
        } catch (Exception ignored) {
        }
    }

    public void upgradeToVersion26() {
        try {
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN Waitlisted INTEGER");
        } catch (Exception ignored) {
        }
    }

    /**
     * This method has no try block, so an exception from the create statement propagates to the
     * caller.
     */
    public void upgradeToVersion28() {
        execSQL(PushTag.LOADER.getSqlCreateString());
    }

    /**
     * If the Facebook column cannot be added, the Instagram column is skipped too.
     */
    public void upgradeToVersion29() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN Facebook TEXT");
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN Instagram TEXT");
        } catch (Exception ignored) {
        }
    }

    public void upgradeToVersion30() {
        try {
            execSQL("ALTER TABLE " + ParkingTypes.LOADER.getTableName() + " ADD COLUMN ParkingTypeColor TEXT");
        } catch (Exception ignored) {
        }
    }

    public void upgradeToVersion31() {
    }

    public void upgradeToVersion32() {
        try {
            execSQL("ALTER TABLE " + Sponsors.LOADER.getTableName() + " ADD COLUMN SponsorImage2x TEXT");
        } catch (Exception ignored) {
        }
    }

    public void upgradeToVersion33() {
        try {
            execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN SpotifyTrackUri TEXT");
        } catch (Exception ignored) {
        }
    }

    public void upgradeToVersion34() {
        try {
            execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN InstagramUrl TEXT");
        } catch (Exception ignored) {
        }
    }

    public void upgradeToVersion35() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN IsFavorited BOOLEAN");
        } catch (Exception ignored) {
        }
    }

    /**
     * LikedTime and IsDirty are added together; the first failure discards the exception and
     * leaves IsDirty absent.
     */
    public void upgradeToVersion37() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN LikedTime TEXT");
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN IsDirty BOOLEAN");
        } catch (Exception ignored) {
        }
    }

    public void upgradeToVersion38() {
        try {
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN DeepLinkUrl TEXT");
        } catch (Exception e) {
            // This is the only step whose failure is printed to standard error before being
            // discarded.
            e.printStackTrace();
        }
    }

    public void upgradeToVersion46() {
        try {
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN Url TEXT");
        } catch (Exception ignored) {
        }
    }

    /**
     * This is the last method-based step. The steps for 49 and above are written inline in
     * onUpgrade.
     */
    public void upgradeToVersion47() {
        try {
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN DeviceType TEXT");
        } catch (Exception ignored) {
        }
    }
}
