/*
 * Represents one row of the MenuItems table, holding server data (price, sort, name, likes, tries,
 * ratings) together with the user's own state: tried, in the user's menu, a dirty flag and the
 * time of the last change. The toggle and clear methods flip a field and write it straight back to
 * the app database by MenuItemId. The nested loader rebuilds instances from a cursor and defines
 * the schema. getAverageRating and added derive values from the stored counters.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * This class represents a vendor menu item.
 */

public class MenuItem extends Model{
    /**
     * Single loader instance; MenuItemLoader's constructor is private, so MasterModelLoader picks
     * it up from here.
     */
    public static final ModelLoader LOADER = new MenuItemLoader();

    public long mId;                   // ID of MenuItem
    public long mVendorId;             // ID of Vendor
    public boolean mIsUserTried;
    public boolean mIsUserMenu;
    public String mMenuItemUrlId;
    public String mMenuItemImage;      // URL to menu item image
    public double mMenuItemPrice;         // Price of menu item
    public long mMenuItemSort;         // Sort priority of menu item
    public String mMenuItemName;       // Name of menu item
    public String mMenuItemDescription;// Description of menu item
    public long mLikes;
    public long mTried;
    public long mTriedTime;
    public long mReviewCount;
    public long mRatingTotal;
    /**
     * Marks a change to the user-menu choice made since the last clearDirty; added uses it to
     * adjust the tried count.
     */
    public boolean mIsDirty;

    /**
     * Instances come only from MenuItemLoader.loadModel, which sets the public fields directly.
     */
    private MenuItem() {
        // Keep private
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MENU_ITEM;
    }

    public long getVendorId() {
        return mVendorId;
    }

    public boolean isUserTried() {
        return mIsUserTried;
    }

    /*
        Toggle isUserTried; save change to db
     */
    public void toggleUserTried() {
        // The field flips before the write, so the stored IsUserTried always matches the new
        // in-memory value; it is stored as 1 or 0 in the INTEGER column, and only the row whose
        // MenuItemId equals mId is updated.
        mIsUserTried = !mIsUserTried;

        ContentValues cv = new ContentValues();
        cv.put("IsUserTried", mIsUserTried?1:0);
        Database db = DatabaseFactory.getAppDatabase();
        db.update("MenuItems", cv, "MenuItemId=" + mId);
    }

    public boolean isUserMenu() {
        return mIsUserMenu;
    }

    /*
        Toggle isUserMenu and isDirty vars; save change to db
     */
    public void toggleUserMenu() {
        // IsUserMenu and IsDirty flip together, so two toggles in a row leave IsDirty as it
        // started and the net change cancels out.
        mIsUserMenu = !mIsUserMenu;
        mIsDirty = !mIsDirty;
        // Dividing System.currentTimeMillis by 1000 stores epoch seconds, the unit getTriedTime
        // documents.
        mTriedTime = System.currentTimeMillis() / 1000;

        ContentValues cv = new ContentValues();
        cv.put("IsUserMenu", mIsUserMenu ? 1 : 0);
        cv.put("IsDirty", mIsDirty ? 1 : 0);
        cv.put("TriedTime", mTriedTime);
        Database db = DatabaseFactory.getAppDatabase();
        db.update("MenuItems", cv, "MenuItemId=" + mId);
    }

    public String getMenuItemUrlId() {
        // The text getters return an empty string instead of null, so callers can use the value
        // directly.
        return mMenuItemUrlId != null ? mMenuItemUrlId : "";
    }

    public String getMenuItemImage() {
        return mMenuItemImage != null ? mMenuItemImage : "";
    }

    public double getMenuItemPrice() {
        return mMenuItemPrice;
    }

    public long getMenuItemSort() {
        return mMenuItemSort;
    }

    public String getMenuItemName() {
        return mMenuItemName != null ? mMenuItemName : "";
    }

    public String getMenuItemDescription() {
        return mMenuItemDescription != null ? mMenuItemDescription : "";
    }

    public long getLikes() {
        return mLikes;
    }

    public long getTried() {
        return mTried;
    }

    /**
     * Get the time the user added or removed this menu item.
     *
     * @return time user tried this menu item in epoch seconds.
     */
    public long getTriedTime() {
        return mTriedTime;
    }

    public long getRatingTotal() {
        return mRatingTotal;
    }

    public long getReviewCount() {
        return mReviewCount;
    }

    /**
     * Clears only IsDirty in memory and in the row; IsUserMenu and TriedTime keep their values.
     */
    public void clearDirty() {
        mIsDirty = false;

        ContentValues cv = new ContentValues();
        cv.put("IsDirty", 0);
        Database db = DatabaseFactory.getAppDatabase();
        db.update("MenuItems", cv, "MenuItemId=" + mId);
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    /**
     * These setters change only the in-memory object, unlike the toggle methods, which also update
     * the database.
     */
    public void setIsUserMenu(boolean b) {
        mIsUserMenu = b;
    }

    public void setIsUserTried(boolean b) {
        mIsUserTried = b;
    }

    /**
     * Get the average rating of this menu item.
     *
     * @return average rating, 0 when there are no reviews
     */
    public int getAverageRating() {
        int averageRating = 0;

        if (mReviewCount != 0) {
            // Both counters are long, so the division truncates before the rounding: a total of 14
            // over 4 reviews gives 3, then 300.0, rounds to 300, and returns 3.
            averageRating = (int) (Math.round(mRatingTotal / mReviewCount * 100.0) / 100.0);
        }

        return averageRating;
    }

    @Override
    public String toString() {
        String retval = new String();
        retval = "MenuItemId: " + mId +
                " ; " + "VendorId: " + mVendorId +
                " ; " + "IsUserTried: " + mIsUserTried +
                " ; " + "IsUserMenu: " + mIsUserMenu +
                " ; " + "MenuItemUrlId: " + mMenuItemUrlId +
                " ; " + "MenuItemImage: " + mMenuItemImage +
                " ; " + "MenuItemPrice: " + mMenuItemPrice +
                " ; " + "MenuItemSort: " + mMenuItemSort +
                " ; " + "MenuItemName: " + mMenuItemName +
                " ; " + "MenuItemDescription: " + mMenuItemDescription +
                " ; " + "Likes: " + mLikes +
                " ; " + "Tried: " + mTried +
                " ; " + "TriedTime: " + mTriedTime +
                " ; " + "ReviewCount: " + mReviewCount +
                " ; " + "RatingTotal: " + mRatingTotal +
                " ; " + "IsDirty: " + mIsDirty +
                " ; ";
        return retval;

    }

    /**
     * Adds the user's pending change to the tried count: with mTried 10, a dirty item in the
     * user's menu gives 11, a dirty item not in it gives 9, and a clean item gives 10.
     */
    public long added() {
        long addChange = 0;
        if (mIsDirty && mIsUserMenu)
            addChange = 1;
        else if (mIsDirty && !mIsUserMenu)
            addChange = -1;
        return mTried + addChange;
    }

    public static class MenuItemLoader extends ModelLoader {
        private MenuItemLoader() {
            // Helpers cover only the fields sent for a menu item; the tried helper is registered
            // under Tries but given Tried, the column name loadModel reads.
            putParserHelper("MenuItemId", new JsonLongParser("MenuItemId"));
            putParserHelper("VendorId", new JsonLongParser("VendorId"));
            putParserHelper("MenuItemImage", new JsonStringParser("MenuItemImage"));
            putParserHelper("MenuItemPrice", new JsonDoubleParser("MenuItemPrice"));
            putParserHelper("MenuItemSort", new JsonLongParser("MenuItemSort"));
            putParserHelper("MenuItemName", new JsonStringParser("MenuItemName"));
            putParserHelper("MenuItemDescription", new JsonStringParser("MenuItemDescription"));
            putParserHelper("Likes", new JsonLongParser("Likes"));
            putParserHelper("Tries", new JsonLongParser("Tried"));
        }

        @Override
        public String getIdColumnName() {
            return "MenuItemId";
        }

        @Override
        public String getTableName() {
            return "MenuItems";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("MenuItems");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MENU_ITEM;
        }

        /**
         * Reads the row the cursor is already on; the user-state columns are read here too, though
         * no parser helper is registered for them.
         */
        @Override
        public Model loadModel(Cursor cursor) {
            MenuItem menuItem = new MenuItem();

            menuItem.mId = readLong(cursor, "MenuItemId");
            menuItem.mVendorId = readLong(cursor, "VendorId");
            menuItem.mIsUserTried = readBoolean(cursor, "IsUserTried");
            menuItem.mIsUserMenu = readBoolean(cursor, "IsUserMenu");
            menuItem.mMenuItemUrlId = readString(cursor, "MenuItemUrlId");
            menuItem.mMenuItemImage = readString(cursor, "MenuItemImage");
            menuItem.mMenuItemPrice = readDouble(cursor, "MenuItemPrice");
            menuItem.mMenuItemSort = readLong(cursor, "MenuItemSort");
            menuItem.mMenuItemName = readString(cursor, "MenuItemName");
            menuItem.mMenuItemDescription = readString(cursor, "MenuItemDescription");
            menuItem.mLikes = readLong(cursor, "Likes");
            menuItem.mTried = readLong(cursor, "Tried");
            menuItem.mRatingTotal = readLong(cursor, "RatingTotal");
            menuItem.mReviewCount = readLong(cursor, "ReviewCount");
            menuItem.mTriedTime = readLong(cursor, "TriedTime");
            menuItem.mIsDirty = readBoolean(cursor, "IsDirty");
           return menuItem;
        }

        @Override
        public String getSqlCreateString() {
            // Booleans are INTEGER columns holding the 1 and 0 the toggle methods write, and the
            // price is REAL to match the double field.
            return  "CREATE TABLE IF NOT EXISTS " +
                    getTableName() +
                    "(" +
                    "MenuItemId" + " INTEGER PRIMARY KEY," +
                    "VendorId" + " INTEGER," +
                    "IsUserTried" + " INTEGER," +
                    "IsUserMenu" + " INTEGER," +
                    "MenuItemUrlId" + " TEXT," +
                    "MenuItemImage" + " TEXT," +
                    "MenuItemPrice" + " REAL," +
                    "MenuItemSort" + " INTEGER," +
                    "MenuItemName" + " TEXT," +
                    "MenuItemDescription" + " TEXT," +
                    "Likes" + " INTEGER," +
                    "Tried" + " INTEGER," +
                    "TriedTime" + " INTEGER," +
                    "ReviewCount" + " INTEGER," +
                    "RatingTotal" + " INTEGER," +
                    "IsRemoved" + " INTEGER," +
                    "IsDirty" + " INTEGER" +
                    ")";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }
}
