/*
 * Defines the Categories row model and its loader. CategoriesLoader supplies the CREATE TABLE
 * statement, rebuilds a Categories from a cursor row, and registers one JSON parser per column. An
 * instance writes itself back through ModelCore into the app database and soft-deletes by flagging
 * IsRemoved. It can also be built from a JSON string or passed between components as a Parcelable.
 * The KEY_ constants are the column names shared by the SQL, the cursor reads, the parsers,
 * ContentValues and JSON.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public class Categories extends Model implements Parcelable{

	/**
	 * A single shared loader; its constructor is private, so the parser helpers are registered on
	 * this one instance.
	 */
	public static final ModelLoader LOADER = new CategoriesLoader();

    public static final String KEY_CATEGORY_ID = "CategoryId";
    public static final String KEY_CATEGORY_TYPE= "CategoryType";
    public static final String KEY_CATEGORY_NAME = "CategoryName";
    public static final String KEY_PARENT_CATEGORY_ID = "ParentCategoryId";
    public static final String KEY_IS_REMOVED = "IsRemoved";
    public static final String KEY_ADD_DATE = "AddDate";
    public static final String KEY_LAST_UPDATED = "LastUpdated";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_TABLE_NAME = "Categories";

	/* Members */

	public long mCategoryId;
	public String mCategoryType;
	public String mCategoryName;
	public long mCategoryParentId;
	public boolean mIsRemoved;
	public long mAddDate;
	public long mLastUpdated;
	public long mSortOrder;

	public static class CategoriesLoader extends ModelLoader {

		@Override
		public ModelType getModelType() {
			return ModelType.CATEGORIES;
		}

		@Override
		public String getTableName() {
			return KEY_TABLE_NAME;
		}

		@Override
		public String getIdColumnName() {
			return KEY_CATEGORY_ID;
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}

		@Override
		public String getSqlCreateString() {
			StringBuilder sql = new StringBuilder();

			// Produces, for example, "CREATE TABLE IF NOT EXISTS Categories(CategoryId INTEGER
			// PRIMARY KEY,CategoryName TEXT,...,SortOrder INTEGER)"; IF NOT EXISTS lets a repeat
			// call pass when the table already exists.
			sql.append("CREATE TABLE IF NOT EXISTS ").append(KEY_TABLE_NAME).append("(");
			sql.append(KEY_CATEGORY_ID).append(" INTEGER PRIMARY KEY,");
			sql.append(KEY_CATEGORY_NAME).append(" TEXT,");
			sql.append(KEY_CATEGORY_TYPE).append(" TEXT,");
			sql.append(KEY_PARENT_CATEGORY_ID).append(" INTEGER,");
			sql.append(KEY_IS_REMOVED).append(" INTEGER,");
			sql.append(KEY_ADD_DATE).append(" INTEGER,");
			sql.append(KEY_LAST_UPDATED).append(" INTEGER,");
			sql.append(KEY_SORT_ORDER).append(" INTEGER)");

			return sql.toString();
		}

		@Override
		public Model loadModel(Cursor cursor) {
			Categories categories = new Categories();

			// Each field is read by its KEY_ column name and stored through the matching setter;
			// setId fills mCategoryId, which getId returns.
			categories.setId(readLong(cursor, KEY_CATEGORY_ID));
			categories.setCategoryType(readString(cursor, KEY_CATEGORY_TYPE));
			categories.setCategoryName(readString(cursor, KEY_CATEGORY_NAME));
			categories.setCategoryParentId(readLong(cursor, KEY_PARENT_CATEGORY_ID));
			categories.setIsRemoved(readBoolean(cursor, KEY_IS_REMOVED));
			categories.setAddDate(readLong(cursor, KEY_ADD_DATE));
			categories.setLastUpdated(readLong(cursor, KEY_LAST_UPDATED));
			categories.setSortOrder(readLong(cursor, KEY_SORT_ORDER));

			return categories;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			return Arrays.asList(KEY_TABLE_NAME);
		}

		private CategoriesLoader() {
			// Each parser is keyed by the same column name it reads, one for each of the eight
			// columns in the CREATE statement.
			putParserHelper(KEY_CATEGORY_ID, new JsonLongParser(KEY_CATEGORY_ID));
			putParserHelper(KEY_CATEGORY_NAME, new JsonStringParser(KEY_CATEGORY_NAME));
			putParserHelper(KEY_CATEGORY_TYPE, new JsonStringParser(KEY_CATEGORY_TYPE));
			putParserHelper(KEY_PARENT_CATEGORY_ID, new JsonLongParser(KEY_PARENT_CATEGORY_ID));
			putParserHelper(KEY_IS_REMOVED, new JsonBooleanParser(KEY_IS_REMOVED));
			putParserHelper(KEY_ADD_DATE, new JsonLongParser(KEY_ADD_DATE));
			putParserHelper(KEY_LAST_UPDATED, new JsonLongParser(KEY_LAST_UPDATED));
			putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
		}
	}

	/**
	 * Being private, this leaves the JSON and Parcel constructors as the only way to create
	 * instances outside the class.
	 */
	private Categories() {}

	/**
	 * Soft delete: the row stays in the table with IsRemoved set to true, and save writes that
	 * flag.
	 */
	public void delete() {
		setIsRemoved(true);

		save();
	}

	public long getAddDate() {
		return mAddDate;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public long getCategoryParentId() {
		return mCategoryParentId;
	}

	public String getCategoryType() {
		return mCategoryType;
	}

	/**
	 * Fills and returns the caller's object, so entries under other keys are kept and these eight
	 * keys are overwritten.
	 */
	public ContentValues getContentValues(ContentValues contentValues) {

		contentValues.put(KEY_CATEGORY_ID, mCategoryId);
		contentValues.put(KEY_CATEGORY_TYPE, mCategoryType);
		contentValues.put(KEY_CATEGORY_NAME, mCategoryName);
		contentValues.put(KEY_PARENT_CATEGORY_ID, mCategoryParentId);
		contentValues.put(KEY_IS_REMOVED, mIsRemoved);
		contentValues.put(KEY_ADD_DATE, mAddDate);
		contentValues.put(KEY_LAST_UPDATED, mLastUpdated);
		contentValues.put(KEY_SORT_ORDER, mSortOrder);

		return contentValues;
	}

	@Override
	public long getId() {
		return mCategoryId;
	}

	public boolean getIsRemoved() {
		return mIsRemoved;
	}

	public long getLastUpdated() {
		return mLastUpdated;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.CATEGORIES;
	}

	public long getSortOder() {
		return mSortOrder;
	}

	public void save() {
		ContentValues contentValues = new ContentValues();

		// Always targets the app database from DatabaseFactory, keyed on CategoryId, wherever the
		// instance came from.
		ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(), KEY_TABLE_NAME, KEY_CATEGORY_ID, getContentValues(contentValues));
	}

	public void setAddDate(long addDate) {
		mAddDate = addDate;
	}

	public void setCategoryName(String categoryName) {
		mCategoryName = categoryName;
	}

	public void setCategoryParentId(long parentId) {
		mCategoryParentId = parentId;
	}

	public void setCategoryType(String categoryType) {
		mCategoryType = categoryType;
	}

	public void setId(long id) {
		mCategoryId = id;
	}

	public void setIsRemoved(boolean isRemoved) {
		mIsRemoved = isRemoved;
	}

	public void setLastUpdated(long lastUpdated) {
		mLastUpdated = lastUpdated;
	}

	public void setSortOrder(long sortOrder) {
		mSortOrder = sortOrder;
	}

	/**
	 * Fields are read in this order, so the first missing or mistyped key throws, the catch prints
	 * it, and every later field keeps its default. Example: JSON lacking CategoryType still sets
	 * mCategoryId, but mCategoryName stays null even when it is present.
	 */
	public Categories (String json) {

		try {

			JSONObject jsonObject = new JSONObject(json);

			mCategoryId = jsonObject.getLong(KEY_CATEGORY_ID);
			mCategoryType = jsonObject.getString(KEY_CATEGORY_TYPE);
			mCategoryName = jsonObject.getString(KEY_CATEGORY_NAME);
			mCategoryParentId = jsonObject.getLong(KEY_PARENT_CATEGORY_ID);
			mIsRemoved = jsonObject.getBoolean(KEY_IS_REMOVED);
			mAddDate = jsonObject.getLong(KEY_ADD_DATE);
			mLastUpdated = jsonObject.getLong(KEY_LAST_UPDATED);
			mSortOrder = jsonObject.getLong(KEY_SORT_ORDER);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads in exactly the order writeToParcel writes, name before type, unlike the JSON order;
	 * changing one side without the other shifts every later field.
	 */
	public Categories (Parcel in) {

		mCategoryId = in.readLong();
		mCategoryName = in.readString();
		mCategoryType = in.readString();
		mCategoryParentId = in.readLong();
		// IsRemoved travels as an int, 1 for true and 0 for false.
		mIsRemoved = in.readInt() == 1;
		mAddDate = in.readLong();
		mLastUpdated = in.readLong();
		mSortOrder = in.readLong();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeLong(mCategoryId);
		dest.writeString(mCategoryName);
		dest.writeString(mCategoryType);
		dest.writeLong(mCategoryParentId);
		dest.writeInt(mIsRemoved ? 1 : 0);
		dest.writeLong(mAddDate);
		dest.writeLong(mLastUpdated);
		dest.writeLong(mSortOrder);
	}

	/**
	 * Required by Parcelable; rebuilds instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Categories> CREATOR = new Parcelable.Creator<Categories>() {
		@Override
		public Categories createFromParcel(Parcel source) {
			return new Categories(source);
		}

		@Override
		public Categories[] newArray(int size) {
			return new Categories[size];
		}
	};
}
