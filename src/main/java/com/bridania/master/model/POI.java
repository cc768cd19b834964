/*
 * Holds one map pin (point of interest) and moves its data between server JSON, rows of the local
 * POI table, and Android Parcels. The JSON constructor fills fields from a server object; the
 * nested POILoader creates the table, maps JSON keys to columns for its base class, and rebuilds
 * POIs from cursor rows, adding a price range and a subtype list from other loaders.
 * getContentValues writes fields back as column values, and writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. setIsFavorited marks a row dirty with
 * a liked time, getAllDirtyMapPinItemIds finds such rows, and clearDirty resets the flag. Static
 * helpers select ids by category, review flag, favorite state and map membership, the last by
 * expanding the MapIds JSON array with json_each.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.R;
import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data-storage model for Points of Interest (map pins).
 */
public class POI extends Model implements ProfileModel, DiscoverModel, Parcelable, FestModel, Searchable {

	public static final String TAG = POI.class.getSimpleName();
	
	 
	/**
	 * True after a local change such as setIsFavorited until clearDirty runs; it is stored in the
	 * IsDirty column, so the dirty-id query below sees it across restarts.
	 */
	public boolean mIsDirty = false;
    /**
     * Primary key of the POI table and the value getId returns; the JSON constructor also hands it
     * to the parsed MapPinAddress.
     */
    public long mMapPinId;
    public long mMapPinTypeId;
    public String mMapPinName;
    public String mMapPinDescription;
    public double mLat;
    public double mLong;
    public String mMapPinCommonLocation;
    public boolean mIsRemoved;
    public String mBigImageUrl;
    public String mListViewImageUrl;
    public String mMasterImageUrl;
    public String mOriginalImageUrl;
    public String mSmallImageUrl;
    public String mTwitterHandle;
	public String mMapPinTypeDisplayName;
	public String mMapPinWebsite;
	public String mBoothCode;
	public String mFacebookUrl;
	public String mInstagramUrl;
	/**
	 * Seconds since the epoch, set by setIsFavorited as currentTimeMillis()/1000; for example
	 * 5,250 ms gives 5.
	 */
	public long mLikedTime;
	/**
	 * Cached result of the last isVendorTried call; it is not written to the POI table.
	 */
	public boolean mIsTried;
	
	/**
	 * Comes from AverageRating in JSON and is 0 when that key is null or missing.
	 */
	public double mAverageRating;
    /**
     * Comes from NumberOfReviews in JSON but is stored in the ReviewCount column; persistReviews
     * also uses it as its loop count.
     */
    public int    mReviewCount;
    
    /**
     * Filled from SortOrder in JSON, 0 when null.
     */
    public int mSortOrder;
    /**
     * Set only through setIsVendor, getMapPinModelEquivalent, the Parcel constructor or duplicate;
     * isVendor() does not read it and tests the type display name instead.
     */
    public boolean mIsVendor;
    public boolean mIsFavorited;
    /**
     * Display text built in loadModel by MapPinItems.getPriceRange from the pin's price-from and
     * price-to values; it has no column in the POI table.
     */
    public String mPriceRange;
    public SubTypes subType;
    /**
     * Filled only by the JSON constructor or setMapPinAddress; neither getContentValues nor the
     * Parcel code carries it.
     */
    public MapPinAddress mMapPinAddress;
    /**
     * Filled by loadModel from SubTypes.LOADER; getSubTypeListString requires it to be non-null.
     */
    public ArrayList<SubTypes> mSubTypesList;
    
    public long mMapPinCategoryId;
    public long mPreferredMapId;
    /**
     * JSON array text of map ids, for example "[3,7]"; the json_each queries below match a map id
     * against its elements.
     */
    public String mMapIds;
    
    @Override
	public String getModelName() {
		return KEY_TABLE_NAME;
	}

	@Override
    public String getType() {
		return "poi";
	}
	
	/**
	 * Clears the flag in memory and in the stored row. The WHERE clause is built by concatenation,
	 * for example MapPinId=42, and update only touches an existing row.
	 */
	public void clearDirty() {
		this.mIsDirty = false;
		ContentValues values = new ContentValues();
		values.put(KEY_IS_DIRTY, 0);
		Database db = DatabaseFactory.getAppDatabase();
		db.update(KEY_TABLE_NAME, values, KEY_POI_ID + "=" + mMapPinId);
	}

	
	/**
	 * Resolves each category name in the poi_excluded_categories resource array to an id. A name
	 * whose lookup throws is logged and skipped, so the result can be shorter than the array, and
	 * an empty array gives an empty list.
	 */
	public static List<Long> getAllExcludedPOICategoryIds(Context context) {
		String[] categoriestoexclude = context.getResources().getStringArray(R.array.poi_excluded_categories);
		List<Long> idlist = new ArrayList<Long>();
		
        for(int i=0;i<categoriestoexclude.length;i++){
        	
        		try {
			    	long id = ModelQueries.getPOICategoryIdFromCategoryName(DatabaseFactory.getAppDatabase(), categoriestoexclude[i]);
			    	idlist.add(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
        	
        }
        
        
		return idlist;
	
	}

	/**
	 * KEY_ID holds "MapPinTypeId", so the first query yields type ids from MapPinTypes rows with
	 * IsReviewable=1; ModelQueries.getAllPins turns those ids into the returned list.
	 */
	public static List<Long> getAllReviewablePOIIds(Database db) {
		
		
		List<Long> allids = null;
		
		String query = "SELECT "+KEY_ID+" FROM MapPinTypes WHERE IsReviewable=1";
		
		allids = ModelQueries.convertCursorToIds(db.rawQuery(query));
		
		
		
		return ModelQueries.getAllPins(db,allids);
		
	}

	public String getFood() {
		//not relevant to pois
		return "";
	}

	public String getBio() {
		//not relevant to pois
		return "";
	}
	
	public double getAverageRating(){
		return mAverageRating;
	}
	
	public int getReviewCount(){
		return mReviewCount;
	}
	
	public ArrayList<SubTypes> getSubTypeList(){
		return mSubTypesList;
	}
	
	public MapPinAddress getMapPinAddress(){

		return mMapPinAddress;
	}

	public void setDescription(String description) {
		mMapPinDescription = description;
	}
	
	/**
	 * Ids of rows whose IsDirty column is 1, such as rows changed by setIsFavorited and not yet
	 * passed to clearDirty.
	 */
	public static List<Long> getAllDirtyMapPinItemIds(Database db) {
		Cursor cursor = db.rawQuery("SELECT " + KEY_POI_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_DIRTY + "=1");
		
		List<Long> ids = ModelQueries.convertCursorToIds(cursor);
		
		return ids;
	}
	
	/**
	 * Ids of rows whose IsFavorited column is 1; rows are set this way by setIsFavorited or by
	 * saving getContentValues.
	 */
	public static List<Long> getAllMapPinItemIdsFavorited(Database db) {
		Cursor cursor = db.rawQuery("SELECT " + KEY_POI_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_POI_FAVORITED + "=1");
		
		List<Long> ids = ModelQueries.convertCursorToIds(cursor);
		
		return ids;
	}
	
	
	@Override
	public String getVideo() {
		//not relevant to pois
		return null;
	}
	
	@Override
	public String getSpotify() {
		//not relevant to pois
		return null;
	}
	
	@Override
	public String getSoundcloud() {
		//not relevant to pois
		return null;
	}

	/**
	 * Sorting uses getName, so a pin without a name sorts as "name not found".
	 */
	public String getSortName() {
		return getName();
	}

	@Override
	public String getAddress() {
		return null;
	}

	@Override
	public String getAbout() {
		return null;
	}

	@Override
	public String getDiscoverTitle() {
		return getName();
	}

	@Override
	public String getDiscoverImageUrl() {
		return getBigImageUrl();
	}

	@Override
	public String getWebsite() {
		return mMapPinWebsite;
	}

	/**
	 * The Twitter, Facebook and Instagram getters return "" for null so callers can use the value
	 * directly; getWebsite returns the raw field, which may be null.
	 */
	@Override
	public String getTwitter() {
		return (mTwitterHandle != null)?mTwitterHandle:"";
	}

	@Override
	public String getFacebook() {
		return (mFacebookUrl != null)? mFacebookUrl:"";
	}

	@Override
	public String getInstagram() {
		return (mInstagramUrl != null)? mInstagramUrl:"";
	}


	/**
	 * Holds the same text as SORT_ORDER, so both name the SortOrder column.
	 */
	public static final String KEY_SORT_ORDER = "SortOrder";
	 
	/**
	 * An abstraction on object data for the creation, updating, querying, and removal of an object in the database.
	 *
	 */
	public static class POILoader extends ModelLoader {

		/**
		 * Private, so LOADER is the only instance. Each parser reads the JSON key given as the
		 * first argument into the column named by the parser.
		 */
		private POILoader() {
			super();		
						
			// Keys are JSON field names and parser arguments are local column names. The review
			// count is read from NumberOfReviews, as the JSON constructor does, into "ReviewCount".
			putParserHelper(KEY_POI_ID, new JsonLongParser(MAP_PIN_ID));
			putParserHelper(KEY_ID, new JsonLongParser(MAP_PIN_TYPE_ID));
			putParserHelper(MAP_PIN_NAME, new JsonStringParser(MAP_PIN_NAME));
			putParserHelper(MAP_PIN_DESCRIPTION, new JsonStringParser(MAP_PIN_DESCRIPTION));
			putParserHelper(LAT, new JsonDoubleParser(LAT));
			putParserHelper(LONG, new JsonDoubleParser(LONG));
			putParserHelper(MAP_PIN_COMMON_LOCATION, new JsonStringParser(MAP_PIN_COMMON_LOCATION));			
			putParserHelper(IS_REMOVED, new JsonBooleanParser(IS_REMOVED));
			putParserHelper(BIG_IMAGE_URL, new JsonStringParser(BIG_IMAGE_URL));
			putParserHelper(LISTVIEW_IMAGE_URL, new JsonStringParser(LISTVIEW_IMAGE_URL));
			putParserHelper(TWITTER_HANDLE, new JsonStringParser(TWITTER_HANDLE));
			putParserHelper(MAP_PIN_TYPE_DISPLAY_NAME, new JsonStringParser(MAP_PIN_TYPE_DISPLAY_NAME));
			putParserHelper(NUMBER_OF_REVIEWS, new JsonStringParser("ReviewCount"));
			putParserHelper(AVERAGE_RATING, new JsonStringParser(AVERAGE_RATING));
			putParserHelper(KEY_WEBSITE,new JsonStringParser(MAP_PIN_WEBSITE));
			putParserHelper(BOOTH_CODE,new JsonStringParser(BOOTH_CODE));
			putParserHelper(KEY_FACEBOOK_URL,new JsonStringParser(FACEBOOK));
			putParserHelper(KEY_INSTAGRAM_URL,new JsonStringParser(INSTAGRAM));
			// SortOrder is parsed as a long into the column of the same name.
			putParserHelper(KEY_SORT_ORDER,new JsonLongParser(SORT_ORDER));
			putParserHelper(KEY_MAP_PIN_CATEGORY_ID,new JsonLongParser(KEY_MAP_PIN_CATEGORY_ID));
			putParserHelper(KEY_PREFERRED_MAP_ID,new JsonLongParser(KEY_PREFERRED_MAP_ID));
			// MapIds arrives as a JSON array, and the json_each queries below read that column as
			// a JSON array.
			putParserHelper(KEY_MAP_IDS,new JsonLongArrayParser(KEY_MAP_IDS));
		}
		
		@Override
		public Collection<String> getSupportedSubpackages() {
			// Returns the table name plus six further package names that this loader reports as
			// supported.
			return Arrays.asList(KEY_TABLE_NAME, "EatDrink", "Vendors", "Attractions", "Essentials", "VIP", "Assistance");
		}
		
		@Override
		public String getSqlCreateString() {
			// Column names here must match those read in loadModel and written in
			// getContentValues. MapPinId is an INTEGER PRIMARY KEY, so in SQLite it is the row id
			// and each pin id appears at most once.
			StringBuilder sql = new StringBuilder("");
			sql.append("CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(");
			sql.append(KEY_POI_ID + " INTEGER PRIMARY KEY" + ",");
			sql.append(KEY_ID + " INTEGER" + ",");
			sql.append(MAP_PIN_NAME + " TEXT" + ",");
			sql.append(MAP_PIN_DESCRIPTION + " TEXT" + ",");
			sql.append(LAT + " REAL" + ",");
			sql.append(LONG + " REAL" + ",");
			sql.append(MAP_PIN_COMMON_LOCATION + " TEXT" +",");
			sql.append(IS_REMOVED + " INTEGER" + ",");
			sql.append(KEY_POI_FAVORITED + " BOOLEAN" + ",");
			sql.append(BIG_IMAGE_URL + " TEXT" + ",");
			sql.append(LISTVIEW_IMAGE_URL + " TEXT" + ",");
			sql.append("MasterImageUrl" + " TEXT" + ",");
			sql.append("OriginalImageUrl" + " TEXT" + ",");
			sql.append("SmallImageUrl" + " TEXT" + ",");
			sql.append(TWITTER_HANDLE + " TEXT" + ",");
			sql.append(MAP_PIN_TYPE_DISPLAY_NAME + " TEXT" + ",");
			sql.append("ReviewCount" + " INTEGER" + ",");
			sql.append(AVERAGE_RATING + " DOUBLE" + ",");
			sql.append(MAP_PIN_WEBSITE + " TEXT" + ",");
			sql.append(" " + BOOTH_CODE + " TEXT,");
			sql.append(KEY_FACEBOOK_URL + " TEXT" + ",");
			sql.append(KEY_INSTAGRAM_URL + " TEXT" + ",");
			sql.append(KEY_LIKED_TIME + " TEXT" + ",");
			sql.append(KEY_IS_DIRTY + " BOOLEAN" + ",");
			sql.append(KEY_SORT_ORDER + " INTEGER" + ",");
			sql.append(KEY_MAP_PIN_CATEGORY_ID + " INTEGER" + ",");
			sql.append(KEY_PREFERRED_MAP_ID + " INTEGER" + ",");
			// MapIds is TEXT because it holds the JSON array text that json_each expands.
			sql.append(KEY_MAP_IDS + " TEXT" + ")");
			
			return sql.toString();
		}

		@Override
		public String getTableName() {
			return KEY_TABLE_NAME;
		}

		@Override
		public String getIdColumnName() {
			return KEY_POI_ID;
		}

		/**
		 * Joins POI with FeaturedMapPins on the pin id. numvendors is pasted into LIMIT, so it
		 * must be a numeric string such as "5". Sorting is by pin name when isAlphabetical is
		 * true, otherwise by FeaturedMapPins.SortOrder; rows are built directly from this cursor
		 * rather than through ModelCore.
		 */
		public List<POI> loadDiscoverFeaturedVendors(String numvendors,boolean isAlphabetical) {
			Database db = DatabaseFactory.getAppDatabase();
			Cursor c = null;
			if(isAlphabetical){
				 c = db.rawQuery("SELECT POI.* FROM POI INNER JOIN FeaturedMapPins ON POI." + KEY_POI_ID
					+ " = FeaturedMapPins." + KEY_POI_ID + " ORDER BY POI." + MAP_PIN_NAME + " ASC LIMIT " + numvendors); 
			}else{
				 c = db.rawQuery("SELECT POI.* FROM POI INNER JOIN FeaturedMapPins ON POI." + KEY_POI_ID
						+ " = FeaturedMapPins." + KEY_POI_ID + " ORDER BY FeaturedMapPins." + SORT_ORDER + " ASC LIMIT " + numvendors); 
			}
			return loadDiscoverPoisCursor(c);

			
		}
		
		/**
		 * Selects only ids, ordered by rating, then review count, then name; for example ratings
		 * 4.5 with 10 reviews, 4.5 with 3 reviews and 4.0 come back in that order. With
		 * hasImageUrl, rows whose BigImageUrl is NULL are dropped, though an empty string still
		 * passes. Each id is loaded through ModelCore, and any id whose load throws is left out.
		 */
		public List<POI> loadDiscoverHighestRatedVendors(String limit, boolean hasImageUrl){

			
			List<POI> vendors = new ArrayList<POI>();
			String whereClause = null;
			Database db = DatabaseFactory.getAppDatabase();
			if(hasImageUrl){
	    		whereClause = BIG_IMAGE_URL+ " NOT NULL";
			}
			String orderBy = AVERAGE_RATING + " DESC, "+ "ReviewCount" + " DESC, "+ MAP_PIN_NAME + " ASC";
			final String[] column = new String[]{KEY_POI_ID};
			
			
			Cursor cursor = db.query(getTableName(), column, whereClause, null, null,  null, orderBy,limit);
			
		    if(cursor != null) {
		    	try {
		            int idColumn = cursor.getColumnIndex(KEY_POI_ID);
		            while(cursor.moveToNext()) {
		                try {
		                    long vendorId = cursor.getLong(idColumn);
		                    POI newVendor = (POI)(ModelCore.getCore().requestModel(getModelType(), vendorId));
		                    vendors.add(newVendor);
		                } catch (Exception e) {
		                    //Do nothing
		                }
		            }
		        } finally {
		        	cursor.close();
		        }
		    }			
				return vendors;
		}

		/**
		 * Loads every POI id of the category through ModelCore. When isAlphabetical is true, only
		 * POIs with a non-null mBigImageUrl are kept; nothing is sorted here, and ids whose load
		 * throws are skipped.
		 */
		public List<POI> loadDiscoverPOICategories(String numcategories,boolean isAlphabetical, int categoryid){
			
			List<POI> vendors = new ArrayList<POI>();
			List<Long> clist;
			Database db = DatabaseFactory.getAppDatabase();

			clist = ModelQueries.getAllPOIIdsByCategory(db, categoryid);
			POI fv;
			   for(int i=0; i<clist.size();i++){
		    		try{
		    			fv = (POI) ModelCore.getCore().requestModel(getModelType(), clist.get(i));
		    			if(!isAlphabetical || fv.mBigImageUrl != null){
		    	    		vendors.add(fv);
		    			}
		    		}catch (Exception e){}
		    	    		
		    	}
				return vendors;
		}
		
		
		@Override
		public Model loadModel(Cursor c) {
			// Reads each column by name into a new POI, then runs extra queries per row for the
			// price range and the subtypes, so loading many rows costs several queries each.
			POI mapPinItem = new POI();
			mapPinItem.mMapPinId = readLong(c, KEY_POI_ID);
			mapPinItem.mMapPinTypeId = readLong(c, KEY_ID);
			mapPinItem.mMapPinName = readString(c, MAP_PIN_NAME);
			mapPinItem.mMapPinDescription = readString(c, MAP_PIN_DESCRIPTION);
			mapPinItem.mLat = readDouble(c, LAT);
			mapPinItem.mLong = readDouble(c, LONG);
			mapPinItem.mMapPinCommonLocation = readString(c, MAP_PIN_COMMON_LOCATION);
			mapPinItem.mIsRemoved = readBoolean(c, IS_REMOVED);
			mapPinItem.mIsDirty = readBoolean(c, KEY_IS_DIRTY); 
			mapPinItem.mIsFavorited = readBoolean(c, KEY_POI_FAVORITED);
			mapPinItem.mBigImageUrl = readString(c, BIG_IMAGE_URL);
			mapPinItem.mListViewImageUrl = readString(c, LISTVIEW_IMAGE_URL);
			mapPinItem.mMasterImageUrl = readString(c, "MasterImageUrl");
			mapPinItem.mOriginalImageUrl = readString(c, "OriginalImageUrl");
			mapPinItem.mSmallImageUrl = readString(c, "SmallImageUrl");
			mapPinItem.mTwitterHandle = readString(c, TWITTER_HANDLE);
			mapPinItem.mMapPinTypeDisplayName = readString(c, MAP_PIN_TYPE_DISPLAY_NAME);
			mapPinItem.mAverageRating = readDouble(c, AVERAGE_RATING);
			mapPinItem.mReviewCount = readInt(c, "ReviewCount");
			mapPinItem.mMapPinWebsite = readString(c, MAP_PIN_WEBSITE);
			mapPinItem.mBoothCode = readString(c, BOOTH_CODE);
			mapPinItem.mFacebookUrl = readString(c, KEY_FACEBOOK_URL);
			mapPinItem.mInstagramUrl = readString(c, KEY_INSTAGRAM_URL);
			mapPinItem.mLikedTime = readLong(c, KEY_LIKED_TIME);
			mapPinItem.mMapPinCategoryId = readLong(c, KEY_MAP_PIN_CATEGORY_ID);
			mapPinItem.mPreferredMapId = readLong(c, KEY_PREFERRED_MAP_ID);
			mapPinItem.mMapIds = readString(c, KEY_MAP_IDS);
			
			// getId returns mMapPinId, so this line must stay after the id is read above;
			// otherwise the price lookups would use 0.
			mapPinItem.mPriceRange=MapPinItems.getPriceRange(MapPinItems.LOADER.loadPriceFrom(mapPinItem.getId()), MapPinItems.LOADER.loadPriceTo(mapPinItem.getId()), true);
			// The cast requires the returned list to be an ArrayList.
			mapPinItem.mSubTypesList = (ArrayList<SubTypes>) SubTypes.LOADER.getSubTypesFromPOIId(DatabaseFactory.getAppDatabase(), mapPinItem.getId());
			
			return mapPinItem;
		}
		
		public List<Long> loadAllSubtypeIds(Database db) {
			Cursor cursor = db.rawQuery("SELECT * FROM MapPinSubType");
			List<Long> ids = ModelQueries.convertCursorToIds(cursor);
			
			return ids;
		}
		
		/**
		 * Returns a {@link List} of {@link POI}s that are associated with a specified {@link SubTypes} id.
		 * @param subtypeId - the id of the sub type
		 */
		public List<POI> loadPOIsFromSubtypeId(Database db, long subtypeId) {
			
			List<POI> pois = new ArrayList<POI>();
			
			String query = "SELECT " + KEY_POI_ID	+ 
						   " FROM MapPinSubType" +						   
						   " WHERE SubTypeId=?";
			
			// The subtype id is bound as a parameter rather than pasted into the SQL.
			Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(subtypeId)});	
			
			List<Long> poiIds = ModelQueries.convertCursorToIds(cursor);
			
			for (Long id : poiIds) {
				
				try {
					// A POI whose load throws is logged and left out, so the result can be shorter
					// than the id list.
					POI poi = (POI)ModelCore.getCore().requestModel(ModelType.POI, id);
					pois.add(poi);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return pois;
		}
		
		/**
		 * Builds each row with LOADER.loadModel and drops rows that throw without logging. The
		 * cursor is closed in the finally block even if iteration fails, and a null cursor gives
		 * an empty list.
		 */
		private List<POI> loadDiscoverPoisCursor(Cursor c) {
			List<POI> vendors = new ArrayList<POI>();
		    if(c != null) {
		    	try {
		            while(c.moveToNext()) {
		                try {
		                    POI newVendor = (POI) LOADER.loadModel(c);
		                    vendors.add(newVendor);
		                } catch (Exception e) {
		                }
		            }
		        } finally {
		        	c.close();
		        }
		    }
			return vendors;
		}

		@Override
		public ModelType getModelType() {
			return ModelType.POI;
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}
		/**
		 * Sorts the given list in place and returns the same list. compareTo is case-sensitive, so
		 * "Zoo" sorts before "apple"; null names compare as "name not found".
		 */
		public List<POI> sortPoisAlphabetically(List<POI> vendors){
			Collections.sort(vendors, new Comparator<POI>(){

				@Override
				public int compare(POI o1, POI o2) {
					return o1.getName().compareTo(o2.getName());
				}
				
			});
			
			return vendors;
		}
	}
	
	/**
	 * KEY_ID names the pin type column, not the pin id; KEY_POI_ID is the pin id and equals
	 * MAP_PIN_ID.
	 */
	public static final String KEY_ID = "MapPinTypeId";
    public static final String KEY_POI_ID = "MapPinId";
    public static final String KEY_MAP_IDS = "MapIds";
    public static final String KEY_TABLE_NAME = "POI";
    public static final String KEY_POI_FAVORITED = "IsFavorited";
    public static final String KEY_FACEBOOK_URL = "Facebook";
    public static final String KEY_INSTAGRAM_URL = "Instagram";
    public static final String KEY_WEBSITE ="MapPinWebsite";
    public static final String KEY_IS_DIRTY = "IsDirty";
    public static final String KEY_LIKED_TIME = "LikedTime";
    public static final String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_PREFERRED_MAP_ID = "PreferredMapId";
    
    /**
     * These are the JSON key names read by the constructor; several equal the column-name
     * constants above.
     */
    public static final String MAP_PIN_ID                 = "MapPinId";
	public static final String MAP_PIN_TYPE_ID            = "MapPinTypeId";
	public static final String MAP_PIN_NAME  			  = "MapPinName";
	public static final String MAP_PIN_DESCRIPTION        = "MapPinDescription";
	public static final String LAT 						  = "Lat";
	public static final String LONG 	  		          = "Long";
	public static final String MAP_PIN_COMMON_LOCATION    = "MapPinCommonLocation";
	public static final String MAP_PIN_ADDRESS            = "MapPinAddress";
	public static final String IS_REMOVED                 = "IsRemoved";
	public static final String BIG_IMAGE_URL              = "BigImageUrl";
	public static final String LISTVIEW_IMAGE_URL         = "ListViewImageUrl";
	public static final String TWITTER_HANDLE             = "TwitterHandle";
	public static final String MAP_PIN_WEBSITE             = "MapPinWebsite";
	public static final String BOOTH_CODE             = "BoothCode";
	public static final String MAP_PIN_TYPE_DISPLAY_NAME   = "MapPinTypeDisplayName";
	public static final String AVERAGE_RATING = "AverageRating";
	public static final String NUMBER_OF_REVIEWS = "NumberOfReviews";
	public static final String FACEBOOK = "Facebook";
	public static final String INSTAGRAM = "Instagram";
	public static final String SORT_ORDER = "SortOrder";
	
	
    /**
     * Shared loader used by getTableName and by loadDiscoverPoisCursor.
     */
    public static final POILoader LOADER = new POILoader();
    
    /**
     * Any exception, such as malformed JSON or a missing required key, is caught and logged.
     * Fields set before the failure keep their values and later ones stay at their defaults, so
     * the object can be partly filled.
     */
    public POI(String poiJSON){
        super();
        try {
            JSONObject obj = new JSONObject(poiJSON);

            //Safe - Must exist in JSON
            mMapPinId = obj.getLong(MAP_PIN_ID);
            mMapPinTypeId = obj.getLong(MAP_PIN_TYPE_ID);
            mMapPinName = obj.getString(MAP_PIN_NAME);
            mMapPinDescription = obj.getString(MAP_PIN_DESCRIPTION);
            
            //Semi-safe - might not exist in JSON
            if(obj.isNull(LAT)) {
            	// A missing or null coordinate becomes 0, which getLatLng then reports as 0,0.
            	mLat = 0;
            } else {
            	mLat = obj.getDouble(LAT);
            }
            
            if(obj.isNull(LONG)) {
            	mLong = 0;
            } else {
            	mLong = obj.getDouble(LONG);
            }            
            
            if(obj.isNull(MAP_PIN_COMMON_LOCATION)) {
            	mMapPinCommonLocation = null;
            } else {
            	mMapPinCommonLocation = obj.getString(MAP_PIN_COMMON_LOCATION);
            }
            
            // BoothCode is read without a null check; if it is missing, getString throws and every
            // field after it stays unset.
            mBoothCode = obj.getString(BOOTH_CODE);
	            
            if(obj.isNull(IS_REMOVED)) {
            	mIsRemoved = false;
            } else {
            	mIsRemoved = obj.getBoolean(IS_REMOVED);
            }
            
        		if(obj.isNull(SORT_ORDER)) {
            	mSortOrder = 0;
            } else {
            	mSortOrder = obj.getInt(SORT_ORDER);
            }
            
            // An explicit null in these keys gives null; if any is missing, every field after it
            // stays unset.
            mBigImageUrl = getNullableString(obj, BIG_IMAGE_URL);
            mListViewImageUrl = getNullableString(obj, LISTVIEW_IMAGE_URL);
            
            if(obj.isNull(TWITTER_HANDLE)) {
            	mTwitterHandle = null;
            } else {
            	mTwitterHandle = obj.getString(TWITTER_HANDLE);
            }
            mMapPinWebsite=getNullableString(obj, MAP_PIN_WEBSITE);
            mInstagramUrl=getNullableString(obj, INSTAGRAM);
            mFacebookUrl=getNullableString(obj, FACEBOOK);
            // MapPinTypeDisplayName is required; isVendor later needs it to be non-null.
            mMapPinTypeDisplayName = obj.getString(MAP_PIN_TYPE_DISPLAY_NAME);
            
            if(obj.isNull(NUMBER_OF_REVIEWS)) {
            	mReviewCount = 0;
            } else {
            	mReviewCount = obj.getInt(NUMBER_OF_REVIEWS);
            }
            
            if(obj.isNull(AVERAGE_RATING)) {
            	mAverageRating = 0;
            } else {
            	mAverageRating = obj.getDouble(AVERAGE_RATING);
            }

            // Parse JSON data for address to object
            if (!obj.isNull("MapPinAddress")) {
            	mMapPinAddress = new MapPinAddress(obj.getJSONObject("MapPinAddress"));
            	mMapPinAddress.setMapPinId(mMapPinId);
            }
            
            if (!obj.isNull(KEY_MAP_PIN_CATEGORY_ID)) {
            	mMapPinCategoryId = obj.getLong(KEY_MAP_PIN_CATEGORY_ID);
            }
            if (!obj.isNull(KEY_PREFERRED_MAP_ID)) {
            	mPreferredMapId = obj.getLong(KEY_PREFERRED_MAP_ID);
            }
            if (!obj.isNull(KEY_MAP_IDS)) {
            	JSONArray aryNames = obj.getJSONArray(KEY_MAP_IDS);
            	// The array is kept as JSON text, for example [3,7], for the json_each queries.
            	mMapIds = aryNames.toString();
            }
            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the id is set; every other field keeps its default.
     */
    public POI(long pinId) {
        mMapPinId = pinId;
    }

    /**
     * obj.get throws JSONException for an absent key, so a missing key aborts the JSON
     * constructor, while an explicit JSON null yields null.
     */
    private static String getNullableString(JSONObject obj, String key) throws JSONException {
        return (obj.get(key) == JSONObject.NULL) ? null : obj.getString(key);
    }

    //for constructing new items manually
    public POI(){

    }
    

    
    
    
    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change must be made in
     * both places. The address and subtype list are not carried.
     */
    public POI(Parcel in) {
        mMapPinId = in.readLong();
        // the id is written twice
        in.readLong();
        mMapPinTypeId = in.readLong();
        mMapPinName = in.readString();
        mMapPinDescription = in.readString();
        mLat = in.readDouble();
        mLong = in.readDouble();
        mMapPinCommonLocation = in.readString();
        mIsRemoved = in.readInt() == 1;
        mBigImageUrl = in.readString();
        mListViewImageUrl = in.readString();
        mMasterImageUrl = in.readString();
        mOriginalImageUrl = in.readString();
        mSmallImageUrl = in.readString();
        mTwitterHandle = in.readString();
        mFacebookUrl=in.readString();
        mInstagramUrl=in.readString();
        mMapPinTypeDisplayName = in.readString();
        mMapPinWebsite = in.readString();
        mIsDirty = in.readInt() == 1;
        mIsTried = in.readInt() == 1;
        mIsVendor = in.readInt() == 1;
        mIsFavorited = in.readInt() == 1;
        mLikedTime = in.readLong();
        mAverageRating = in.readDouble();
		mReviewCount = in.readInt();
		mPriceRange = in.readString();
		mBoothCode=in.readString();
		mSortOrder = in.readInt();
        mMapPinCategoryId = in.readLong();
        mPreferredMapId = in.readLong();
        mMapIds = in.readString();
    }
    
    public double getLatitude() {
        return mLat;
    }
    /**
     * Returns "" for a null common location so callers can use the value directly.
     */
    public String getLocation() {
        return (mMapPinCommonLocation != null) ?
            mMapPinCommonLocation :
            "";
    }
    public double getLongitude() {
        return mLong;
    }
	public void setLongitude(double mLong) {
		this.mLong = mLong;
	}
	public void setLatitude(double mLat) {
		this.mLat = mLat;
	}

	@Override
    public long getId() {
        return mMapPinId;
    }
	
	public long getMapPinTypeId(){
		return mMapPinTypeId;
	}
    @Override
    public String getName() {
        // Returns a fixed placeholder for a null name; getSortName and sortPoisAlphabetically
        // depend on this.
        return (mMapPinName != null) ?
        		mMapPinName :
                "name not found";
    }
    
    public String getTypeDisplayName(){
    	return mMapPinTypeDisplayName;
    }
    
    public String getSmallImageUrl(){
    	return (mSmallImageUrl != null)? mSmallImageUrl:"";
    }
    
    public String getOriginalImageUrl(){
    	return (mOriginalImageUrl != null)? mOriginalImageUrl:"";
    }
    
    @Override
    public String getDescription(){
    	return mMapPinDescription;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order field for field, including
        // the repeated id.
        dest.writeLong(mMapPinId);
        dest.writeLong(mMapPinId);
        dest.writeLong(mMapPinTypeId);
        
        dest.writeString(mMapPinName);
        dest.writeString(mMapPinDescription);
        dest.writeDouble(mLat);
        dest.writeDouble(mLong);
        dest.writeString(mMapPinCommonLocation);
        dest.writeInt(mIsRemoved ? 1 : 0);
        dest.writeString(mBigImageUrl);
        dest.writeString(mListViewImageUrl);
        dest.writeString(mMasterImageUrl);
        dest.writeString(mOriginalImageUrl);
        dest.writeString(mSmallImageUrl);
        dest.writeString(mTwitterHandle);
        
        dest.writeString(mFacebookUrl);
        dest.writeString(mInstagramUrl);
        dest.writeString(mMapPinTypeDisplayName);
        dest.writeString(mMapPinWebsite);
        dest.writeInt(mIsDirty ?    1 : 0);
        dest.writeInt(mIsTried ?    1 : 0);
        dest.writeInt(mIsVendor ?   1 : 0);
        dest.writeInt(mIsFavorited ?   1 : 0);
        dest.writeLong(mLikedTime);
        dest.writeDouble(mAverageRating);
        dest.writeInt(mReviewCount);
        dest.writeString(mPriceRange);
        dest.writeString(mBoothCode);
        dest.writeInt(mSortOrder);
        dest.writeLong(mMapPinCategoryId);
        dest.writeLong(mPreferredMapId);
        dest.writeString(mMapIds);
    }
    
    /**
     * Android uses this creator to rebuild POIs through the Parcel constructor.
     */
    public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
        @Override
        public POI createFromParcel(Parcel source) {
            return new POI(source);
        }

        @Override
        public POI[] newArray(int size) {
            return new POI[size];
        }
    };
    
    
    /**
     * json_each expands each row's MapIds array, and the join keeps rows with an element equal to
     * mapId; for MapIds [3,7] and mapId 7, that row's category id is added. Duplicates are kept,
     * so two POIs in one category give two entries. Column 0 is the only selected column.
     */
    public static List<Long> getAllPoiCategoriesForMap(long mapId, Database db) {
        List<Long> allVendorCategoryIds = new ArrayList<Long>();
        Cursor cursor = db.rawQuery("SELECT " + KEY_MAP_PIN_CATEGORY_ID + " FROM " +
				KEY_TABLE_NAME + ", json_each(MapIds) WHERE json_each.value = " + mapId);
        try {
            int idcolumnid = 0;
            while(cursor.moveToNext()) {
                allVendorCategoryIds.add(cursor.getLong(idcolumnid));
            }

        } finally {
            cursor.close();
        }
        return allVendorCategoryIds;
    } 
    
    /**
     * poiIds is pasted into IN (...), so it must be a comma-separated id list such as "12,15".
     * Each result is a POI with only id, name, description, list image and category set; the fixed
     * column indexes follow the SELECT order.
     */
    public static List<Searchable> getAllPoisForMap(long mapId, Database db, String poiIds) {
        List<Searchable> allPois = new ArrayList<Searchable>();
        Cursor cursor = db.rawQuery("SELECT " + KEY_POI_ID + ", " + MAP_PIN_NAME + ", " + 
        		MAP_PIN_DESCRIPTION + ", " + LISTVIEW_IMAGE_URL + ", " + 
        		KEY_MAP_PIN_CATEGORY_ID + " FROM " +
				KEY_TABLE_NAME + ", json_each(MapIds) WHERE json_each.value = " + mapId +
				" AND " + KEY_POI_ID + " IN (" + poiIds + ")");
        Searchable object;
        try {
            int idColumnId = 0;
            int nameColumnId = 1;
            int descriptionColumnId = 2;
            int imageURLColumnId = 3;
            int categoryColumnId = 4;
            long id;
            String name;
            String description;
            String imageURL;
            long categoryId;
            while(cursor.moveToNext()) {
            	id = cursor.getLong(idColumnId);
            	name = cursor.getString(nameColumnId);
            	description = cursor.getString(descriptionColumnId);
            	imageURL = cursor.getString(imageURLColumnId);
            	categoryId = cursor.getLong(categoryColumnId);
            	object = new POI();
            	((POI)object).setId(id);
            	((POI)object).setName(name);
            	((POI)object).setDescription(description);
            	((POI)object).setListViewImageUrl(imageURL);
            	((POI)object).setMapPinCategoryId(categoryId);
            	allPois.add(object);
            }

        } finally {
            cursor.close();
        }
        return allPois;
    } 

	/**
	 * Returns "" rather than null, so getDiscoverImageUrl also yields "".
	 */
	public String getBigImageUrl(){
		return (mBigImageUrl != null)?mBigImageUrl:"";
	}
	
	/**
	 * Case-insensitive match of the type display name against "Vendors"; it requires
	 * mMapPinTypeDisplayName to be non-null.
	 */
	public boolean isVendor(){
		return (mMapPinTypeDisplayName.equalsIgnoreCase("Vendors"))?true:false;
	}
	
	public void setName(String name) {
		mMapPinName = name;
	}
	
	public void setLocation(String commonlocation) {
		mMapPinCommonLocation = commonlocation;
	}
	
	public void setId(long id) {
		mMapPinId = id;
	}
	
	public void setIsVendor(boolean isVendor){
		mIsVendor = isVendor;
	}
	
	/**
	 * The hasX methods return false for both null and empty strings.
	 */
	public boolean hasInstagram(){
		if(mInstagramUrl == null || mInstagramUrl.length()<=0){
			return false;
		}else{
			return true;
		}
	}
	
	public boolean hasFacebook(){
		if(mFacebookUrl == null || mFacebookUrl.length()<=0){
			return false;
		}else{
			return true;
		}
	}
	
	public boolean hasTwitter(){
		if(mTwitterHandle == null || mTwitterHandle.length()<=0){
			return false;
		}else{
			return true;
		}
	}
	
	public boolean hasWebsite(){
		if(mMapPinWebsite == null || mMapPinWebsite.length()<=0){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Copies only name, location, coordinates and id, and marks the copy as a vendor whatever this
	 * pin's type.
	 */
	public POI getMapPinModelEquivalent(){
		POI newMapPinItem = new POI();
		newMapPinItem.setName(mMapPinName);
		newMapPinItem.setLocation(mMapPinCommonLocation);
		newMapPinItem.setLongitude(mLong);
		newMapPinItem.setLatitude(mLat);
		newMapPinItem.setId(mMapPinId);
		newMapPinItem.setIsVendor(true);
		return newMapPinItem;
	}
	
	
	public boolean isTried(){
		return mIsTried;
	}

	
	public boolean isFavorited(){
		return mIsFavorited;
	}
	
	
	/**
	 * Sets ReviewCount and RatingTotal to 0 on every MenuItems row whose VendorId matches.
	 */
	private void clearMenuItemRatings(long vendorId) {
		ContentValues values = new ContentValues();
		values.put("ReviewCount",0);
		values.put("RatingTotal",0);
		
		Database db = DatabaseFactory.getAppDatabase();
		db.update("MenuItems", values, "VendorId=?",new String[]{Long.toString(vendorId)});
		
		
		
	}
	/**
	 * Updates memory first, then the stored row, marking it dirty so getAllDirtyMapPinItemIds
	 * picks it up. update only changes an existing row; if none has this id, nothing is stored.
	 */
	public void setIsFavorited(boolean favorite){
		mIsDirty = true;
		mIsFavorited = favorite;
		mLikedTime = System.currentTimeMillis()/1000;
		
		ContentValues values = new ContentValues();
		values.put(KEY_POI_ID, mMapPinId);
		values.put(KEY_POI_FAVORITED, mIsFavorited);
		values.put(KEY_LIKED_TIME, mLikedTime);
		values.put(KEY_IS_DIRTY, 1);
		
		Database db = DatabaseFactory.getAppDatabase();
		db.update(KEY_TABLE_NAME, values, KEY_POI_ID + "=" + mMapPinId);
		
	}

	
	/**
	 * Loops mReviewCount times rather than over the array length. If the count is 3 and the array
	 * has 2 entries, the third getJSONObject throws and is skipped; extra array entries beyond the
	 * count are ignored.
	 */
	public void persistReviews(double averageRating, JSONArray reviews) { 
		for(int i=0; i < mReviewCount; i++){
            JSONObject reviewObj;
            try {
                reviewObj = reviews.getJSONObject(i);
                loadReviews(mMapPinId, reviewObj);
            } catch (JSONException e) {
                // Do nothing
            }
        }
		
	}
	
	/**
	 * Inserts one VendorReviews row, then updates the menu item's counters by read-modify-write.
	 * Fields missing from the JSON become 0 or "" through optLong and optString.
	 */
	private void loadReviews(long vendorId, JSONObject reviewObj) {
		ContentValues values = new ContentValues();
		values.put("VendorId",vendorId);
		values.put("MenuItemId",reviewObj.optLong("MenuItemId"));
		values.put("ReviewDateTime",reviewObj.optLong("ReviewDateTime"));
		values.put("Rating",reviewObj.optLong("Rating"));
		values.put("Title",reviewObj.optString("Title"));
		values.put("ReviewText",reviewObj.optString("ReviewText"));
		values.put(KEY_IS_DIRTY,false);
		Database db = DatabaseFactory.getAppDatabase();
		String query = "SELECT ReviewId FROM VendorReviews WHERE VendorId=?";
		
		Cursor returnedrow = db.rawQuery(query, new String[]{String.valueOf(vendorId)});
		returnedrow.close();
		
		db.insert("VendorReviews", values); 
		
		long total = 0;
		long count = 0;
		try {
			String[] update = new String[]{
					"ReviewCount",
					"RatingTotal"
			};
			// The earlier VendorReviews cursor is closed before returnedrow is reassigned; this
			// second cursor is closed in the finally block.
			returnedrow = db.query("MenuItems",update, "MenuItemId=?", new String[]{reviewObj.optString("MenuItemId")}, null, null, null);
			// If no MenuItems row matches, count and total stay 0 and the later update changes no
			// rows.
			returnedrow.moveToFirst();
			if(!returnedrow.isAfterLast()){
				count = returnedrow.getLong(returnedrow.getColumnIndex("ReviewCount"));
				total = returnedrow.getLong(returnedrow.getColumnIndex("RatingTotal"));
			}
		}finally{
			returnedrow.close();
		}
		values.clear();
		// Adds one review and its rating to the counters; with count 4, total 17 and rating 5 the
		// row becomes 5 and 22.
		values.put("ReviewCount",count+1);
		values.put("RatingTotal",total + reviewObj.optLong("Rating"));
		
		db = DatabaseFactory.getAppDatabase();
		db.update("MenuItems", values, "MenuItemId=?",new String[]{reviewObj.optString("MenuItemId")});
		
		
	}

	/**
	 * Fills the caller's values with every stored column and returns that same object. The
	 * address, subtype list, price range, mIsTried and mIsVendor are not included. KEY_WEBSITE and
	 * "BoothCode" equal MAP_PIN_WEBSITE and BOOTH_CODE, so the keys match the created columns.
	 */
	@Override
	public ContentValues getContentValues(ContentValues values) {
		values.put(KEY_POI_ID, mMapPinId);
		values.put(KEY_ID, mMapPinTypeId);
		values.put(MAP_PIN_NAME, mMapPinName);
		values.put(MAP_PIN_DESCRIPTION, mMapPinDescription);
		values.put(LAT, mLat);
		values.put(LONG, mLong);
		values.put(MAP_PIN_COMMON_LOCATION, mMapPinCommonLocation);
		values.put(IS_REMOVED, mIsRemoved);
		values.put(KEY_POI_FAVORITED, mIsFavorited);
		values.put(BIG_IMAGE_URL, mBigImageUrl);
		values.put(LISTVIEW_IMAGE_URL, mListViewImageUrl);
		values.put("MasterImageUrl", mMasterImageUrl);
		values.put("OriginalImageUrl", mOriginalImageUrl);
		values.put("SmallImageUrl", mSmallImageUrl);
		values.put(TWITTER_HANDLE, mTwitterHandle);
		values.put(MAP_PIN_TYPE_DISPLAY_NAME, mMapPinTypeDisplayName);
		values.put("ReviewCount", mReviewCount);
		values.put(AVERAGE_RATING, mAverageRating);
		values.put(KEY_WEBSITE,mMapPinWebsite);
		values.put("BoothCode",mBoothCode);
		values.put(KEY_FACEBOOK_URL,mFacebookUrl);
		values.put(KEY_INSTAGRAM_URL,mInstagramUrl);
		values.put(KEY_LIKED_TIME, mLikedTime);
		values.put(KEY_IS_DIRTY, mIsDirty);
		values.put(KEY_SORT_ORDER, mSortOrder);
		values.put(KEY_MAP_PIN_CATEGORY_ID, mMapPinCategoryId);
		values.put(KEY_PREFERRED_MAP_ID, mPreferredMapId);
		values.put(KEY_MAP_IDS, mMapIds);
		
		return values;
	}

	public void setMapPinAddress(MapPinAddress mpa) {
		mMapPinAddress = mpa;
		
	}

	@Override
	public Model.ModelType getModelType() {
		return Model.ModelType.POI;
	}

	@Override
	public String getTableName() {
		return LOADER.getTableName();
	}
	
	/**
	 * Builds a new LatLng on each call from the current fields.
	 */
	public LatLng getLatLng() {
		LatLng latLng = new LatLng(getLatitude(), getLongitude());
		return latLng;
	}
	
	@Override
	public String getListViewImageUrl(){
    	return (mListViewImageUrl != null)?mListViewImageUrl:"";
    }

	public void setListViewImageUrl(String listViewImageUrl) {
		mListViewImageUrl = listViewImageUrl;
	}

	public long getLikedTime() {
		return mLikedTime;
	}

	public String getBoothCode() {
		return mBoothCode;
	}

	@Override
	public long getMapPinCategoryId() {
		return mMapPinCategoryId;
	}

	public long getPreferredMapId() {
		return mPreferredMapId;
	}

	public String getMapIds() {
		return mMapIds;
	}

	public void setMapIds(String mapIds) {
		mMapIds = mapIds;
	}

	public void setMapPinCategoryId(long mapPinCategoryId) {
		mMapPinCategoryId = mapPinCategoryId;
	}

	public void setPreferredMapId(long preferredMapId) {
		mPreferredMapId = preferredMapId;
	}

	public String getMasterImageUrl() {
		return (mMasterImageUrl != null) ? mMasterImageUrl:"";
	}

	/**
	 * Copies fields one by one; mSubTypesList is shared with the original rather than copied, and
	 * mMapPinAddress is not carried over.
	 */
	public POI duplicate() {
		POI poi = new POI();
		
		poi.mMapPinId = mMapPinId;
		poi.mMapPinTypeId = mMapPinTypeId;
		poi.mMapPinName = mMapPinName;
		poi.mMapPinDescription = mMapPinDescription;
		poi.mLat = mLat;
		poi.mLong = mLong;
		poi.mMapPinCommonLocation = mMapPinCommonLocation;
		poi.mIsRemoved = mIsRemoved;
		poi.mBigImageUrl = mBigImageUrl;
		poi.mListViewImageUrl = mListViewImageUrl;
		poi.mMasterImageUrl = mMasterImageUrl;
		poi.mOriginalImageUrl = mOriginalImageUrl;
		poi.mSmallImageUrl = mSmallImageUrl;
		poi.mTwitterHandle = mTwitterHandle;
		poi.mMapPinTypeDisplayName = mMapPinTypeDisplayName;
		poi.mIsDirty = mIsDirty;
		poi.mIsTried = mIsTried;
		poi.mIsVendor = mIsVendor;
		poi.mIsFavorited = mIsFavorited;
		poi.mAverageRating = mAverageRating;
		poi.mReviewCount = mReviewCount;
		poi.mPriceRange = mPriceRange;
		poi.mSubTypesList = mSubTypesList;
		poi.mMapPinWebsite = mMapPinWebsite;
		poi.mBoothCode = mBoothCode;
		poi.mFacebookUrl = mFacebookUrl;
		poi.mInstagramUrl = mInstagramUrl;
		poi.mLikedTime = mLikedTime;
		poi.mMapPinCategoryId = mMapPinCategoryId;
		poi.mPreferredMapId = mPreferredMapId;
		poi.mMapIds = mMapIds;
		
		return poi;
	}

	public boolean isDirty() {
		return mIsDirty;
	}

	/**
	 * True when at least one MenuItems row for this vendor has IsUserMenu=1 or IsUserTried=1;
	 * SQLite matches column names without regard to case. The result is also cached in mIsTried.
	 */
	public boolean isVendorTried() {
		boolean tried = false;
		String query = "VendorId=? AND (IsUserMenu=1 OR isUserTried=1)";
		String[] column = new String[]{
				"VendorId",
				"IsUserMenu",
				"IsUserTried"
		};
    Cursor cursor = null;
    try {
      Database db = DatabaseFactory.getAppDatabase();
      cursor = db.query("MenuItems", column, query, new String[]{Long.toString(mMapPinId)}, null, null, null);
      if (cursor.getCount() == 0) {
        tried = false;
      } else {
        tried = true;
      }
	    mIsTried = tried;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
		
		
		return tried;
	}
    
	public String getPriceRange() {
		return mPriceRange;
	}

	public void setPriceRange(String price) {
		this.mPriceRange=price;
	}

	public int getSortOrder() {
		return mSortOrder;
	}
	
	public void setSortOrder(int sortorder) {
		mSortOrder=sortorder;
	}

	public void setMapPinTypeId(long mapPinTypeId) {
		mMapPinTypeId = mapPinTypeId;
	}

	public void setSubTypeList(ArrayList<SubTypes> subTypes) {
		mSubTypesList=subTypes;
		
	}

	/**
	 * Joins subtype names with ", "; for example Tacos and Vegan give "Tacos, Vegan", and an empty
	 * list gives "". A null list throws.
	 */
	public String getSubTypeListString() {
		String subtypelist="";
		
		for (int i=0;i<mSubTypesList.size();i++){
			subtypelist += mSubTypesList.get(i).getName();
			if (i!=mSubTypesList.size()-1){
				subtypelist += ", ";
			}
		}
		
		
		return subtypelist;
	}
	
	/**
	 * Lists a subset of fields as key: value pairs separated by " ; ", with null fields printed as
	 * "null".
	 */
	@Override
	public String toString() {
		String name = "";
		name += MAP_PIN_ID + ": " + mMapPinId + " ; ";
		name += MAP_PIN_TYPE_ID + ": " + mMapPinTypeId + " ; ";
		name += MAP_PIN_NAME + ": " + mMapPinName + " ; ";
		name += MAP_PIN_DESCRIPTION + ": " + mMapPinDescription + " ; ";
		name += LAT + ": " + mLat + " ; ";
		name += LONG + ": " + mLong + " ; ";
		name += MAP_PIN_COMMON_LOCATION + ": " + mMapPinCommonLocation + " ; ";
		name += IS_REMOVED + ": " + mIsRemoved + " ; ";
		name += BIG_IMAGE_URL + ": " + mBigImageUrl + " ; ";
		name += LISTVIEW_IMAGE_URL + ": " + mListViewImageUrl + " ; ";
		name += "MasterImageUrl" + ": " +  mMasterImageUrl + " ; ";
		name += "OriginalImageUrl" + ": " + mOriginalImageUrl + " ; ";
		name += "SmallImageUrl" + ": " + mSmallImageUrl + " ; ";
		name += TWITTER_HANDLE + ": " + mTwitterHandle + " ; ";
		name += MAP_PIN_TYPE_DISPLAY_NAME + ": "
				+ mMapPinTypeDisplayName + " ; ";
		name += BOOTH_CODE + ": "
				+ mBoothCode + " ; ";
		name += FACEBOOK + ": "
				+ mFacebookUrl + " ; ";
		name += INSTAGRAM + ": "
				+ mInstagramUrl + " ; ";
		
		return name;
	}

	
}
