/*
 * Stage model for the festival app: the JSON constructor fills it from a server record,
 * StageLoader rebuilds it from a row of the "Stages" table, and getContentValues writes the row
 * back. Static helpers fetch stage ids through ModelQueries and resolve each one through
 * ModelCore.requestModel. They skip ids whose lookup or cast throws, and sort the result by order
 * or by name. Two raw SQL helpers match a map id against the MapIds column with SQLite json_each,
 * which needs that column to hold JSON array text. A location comes either from the stage's own
 * latitude and longitude or from its StageAddress, and the two location getters try these in
 * opposite order.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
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

import org.json.JSONObject;

public class Stage extends Model implements ProfileModel, FestModel, Searchable {

	public static final String TAG = "Stage";

    public static final String ADDRESS = "Address";
	public static final String STAGE_ID = "StageId";
	public static final String STAGE_NAME = "StageName";
    public static final String STAGE_DESCRIPTION = "StageDescription";
	public static final String STAGE_ORDER = "StageOrder";

	public static final String LAT = "Lat";
	public static final String LONG = "Long";

	public static final String LISTVIEW_IMAGE_URL = "ListViewImageUrl";
	public static final String BIG_IMAGE_URL = "BigImageUrl";

	public long mId;
	public String mName;
    public String mDescription;

	/**
	 * Sort key for getSortedStages, getSortedStagesWithEventTypeIds,
	 * getSortedStagesNotWithEventTypeIds and getFloatingStages, ascending; 0 when the JSON value
	 * is null.
	 */
	public long mOrder;

	public double mLatitude;
	public double mLongitude;

	public String mListImageUrl;
	public String mBigImageUrl;

    public long mMapPinCategoryId;
    public long mPreferredMapId;
    /**
     * JSON array text such as "[3,7]", copied from the server array; getAllStageCategoriesForMap
     * and getAllStagesForMap expand it with json_each.
     */
    public String mMapIds;

	public StageAddress mStageAddress;
	
	/**
	 * Single loader instance; StageLoader's constructor is private, so this is the only one.
	 */
	public static final ModelLoader LOADER = new StageLoader();

    public static final String KEY_DESCRIPTION = STAGE_DESCRIPTION;
    public static final String KEY_LIST_IMAGE_URL = LISTVIEW_IMAGE_URL;
    public static final String KEY_BIG_IMAGE_URL = BIG_IMAGE_URL;

    public static final String KEY_MAP_IDS = "MapIds";
    public static final String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_PREFERRED_MAP_ID = "PreferredMapId";

	public Stage() {}
	
	public Stage(long id) {
		mId = id;
	}

	/**
	 * Fields are read in order inside one try, and any exception is printed, not thrown. Because
	 * of that, a missing required key (name, description or image URL) stops parsing there and
	 * leaves every later field at its default. Order, Lat and Long become 0 when null. The three
	 * map fields are read only when present and not null.
	 */
	public Stage(String json) {

		try {
			JSONObject jObject = new JSONObject(json);
			mId = jObject.getLong(STAGE_ID);
			mName = jObject.getString(STAGE_NAME);
            mDescription = jObject.getString(STAGE_DESCRIPTION);

			if(jObject.isNull(STAGE_ORDER)){
				mOrder = 0 ;
			}else{
				mOrder = jObject.getLong(STAGE_ORDER);
			}

			if(jObject.isNull(LAT)){
				mLatitude = 0l;
			}else{
				mLatitude = jObject.getDouble(LAT);
			}

			if(jObject.isNull(LONG)){
				mLongitude = 0l;
			}else{
				mLongitude = jObject.getDouble(LONG);
			}

            mBigImageUrl = jObject.getString(BIG_IMAGE_URL);
            mListImageUrl = jObject.getString(LISTVIEW_IMAGE_URL);

			if(jObject.isNull(ADDRESS)){
				mStageAddress = null;
			}else{
				JSONObject jsonStageAddress = jObject.getJSONObject(ADDRESS);
				mStageAddress = new StageAddress(jsonStageAddress);
				// Ties the parsed address back to this stage's id, which the JSON address object
				// is not relied on to carry.
				mStageAddress.setStageId(mId);
			}

            if (!jObject.isNull(KEY_MAP_PIN_CATEGORY_ID)) {
                mMapPinCategoryId = jObject.getLong(KEY_MAP_PIN_CATEGORY_ID);
            }

            if (!jObject.isNull(KEY_PREFERRED_MAP_ID)) {
                mPreferredMapId = jObject.getLong(KEY_PREFERRED_MAP_ID);
            }

            if (!jObject.isNull(KEY_MAP_IDS)) {
                // Kept as the array's JSON text rather than parsed, so it can be stored directly
                // in the TEXT column.
                mMapIds = jObject.getJSONArray(KEY_MAP_IDS).toString();
            }

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public String getBigImageUrl() {
        return mBigImageUrl;
    }

    public String getBio() {
        return this.mDescription;
    }

	@Override
	public ContentValues getContentValues(ContentValues cvs) {

		cvs.put(STAGE_ID, mId);
		cvs.put(STAGE_NAME, mName);
		cvs.put(STAGE_ORDER, mOrder);

		cvs.put(LATITUDE, mLatitude);
		cvs.put(LONGITUDE, mLongitude);

        cvs.put(STAGE_DESCRIPTION, mDescription);

		cvs.put(BIG_IMAGE_URL, mBigImageUrl);
		cvs.put(LISTVIEW_IMAGE_URL, mListImageUrl);

        cvs.put(KEY_MAP_PIN_CATEGORY_ID, mMapPinCategoryId);
        cvs.put(KEY_PREFERRED_MAP_ID, mPreferredMapId);
        cvs.put(KEY_MAP_IDS, mMapIds);

		return cvs;
	}

    public static class Coordinates {
		public double lat;
		public double lon;

        public Coordinates(double lat, double lon) {
			this.lat = lat;
			this.lon = lon;
		}

		/**
		 * Treats 0 as "unset", so both parts must be nonzero: (52.1, 0) counts as invalid even
		 * though 0 is a real longitude.
		 */
		public boolean areValid() {
			return 0 != lat && 0 != lon;
		}
	}

    /**
     * Prefers the address coordinates when both are nonzero, and falls back to the stage's own
     * when both of those are nonzero. Otherwise coords keeps whatever the address gave. For
     * example, address (5, 0) with stage (0, 0) returns (5, 0), and a null address with stage (0,
     * 0) returns (0, 0), so callers should check areValid.
     */
    public Coordinates getCoordinates(StageAddress stageAddress) {
		Coordinates coords = new Coordinates(0, 0);

		if (null != stageAddress) {
			coords.lat = stageAddress.getLat();
			coords.lon = stageAddress.getLong();
			if (coords.areValid()) {
				return coords;
			}
		}

		if (0 != getLatitude() && 0 != getLongitude()) {
			coords.lat = getLatitude();
			coords.lon = getLongitude();
		}

		return coords;
	}

    @Override
    public String getDescription() {
        return this.mDescription;
	}

	@Override
	public long getId() {
		return mId;
	}

	/**
	 * Priority is the reverse of getCoordinates: the stage's own values win, and the address is
	 * used only when both are exactly 0. It queries the app database on every call, even when the
	 * address will not be used.
	 */
	public LatLng getLatLng() {

		LatLng latLng = new LatLng(getLatitude(), getLongitude());

		Database database = DatabaseFactory.getAppDatabase();
		StageAddress stageAddress = ModelQueries.getStageAddressFromStageId(database, getId());
		if(stageAddress != null && getLatitude() == 0 && getLongitude() == 0) {
			latLng = new LatLng(stageAddress.getLat(), stageAddress.getLong());
		}
		return latLng;
	}
	
	public double getLatitude() {
		return mLatitude;
	}

	public String getListImageUrl() {
		return this.mListImageUrl;
	}

    @Override
    public String getListViewImageUrl() {
        return getListImageUrl();
    }
	
	public double getLongitude() {
		return mLongitude;
	}

    public String getMapIds() {
        return this.mMapIds;
    }
    
    @Override
    public long getMapPinCategoryId() {
        return this.mMapPinCategoryId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.STAGE;
    }

	@Override
	public String getName() {
		return mName;
	}
	
	public long getOrder() {
		return mOrder;
	}

    public long getPreferredMapId() {
        return this.mPreferredMapId;
    }
	
	public StageAddress getStageAddress() {
		return mStageAddress;
	}
	
	@Override
	public String getTableName() {
		// Delegates to the shared loader so the model and its loader always name the same table.
		return LOADER.getTableName();
	}


    public void setDescription(String description) {
        this.mDescription = description;
    }

	public void setId(long id) {
		this.mId = id;
	}

	public void setListViewImageUrl(String listViewImageUrl) {
		this.mListImageUrl = listViewImageUrl;
	}

    public void setMapIds(String mapIds) {
        this.mMapIds = mapIds;
    }

    public void setMapPinCategoryId(long mapPinCategoryId) {
        this.mMapPinCategoryId = mapPinCategoryId;
    }

	public void setName(String name) {
		this.mName = name;
	}

    public void setPreferredMapId(long preferredMap) {
        this.mPreferredMapId = preferredMap;
    }

    /* Aux methods ***************************************************************************************/

    @Override
    public String getAbout() {
        return null;
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public String getFacebook() {
        return null;
    }

    @Override
    public String getInstagram() {
        return null;
    }

    @Override
    public String getModelName() {
        return "stage";
    }

    @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getSpotify() {
        return null;
    }

    @Override
    public String getTwitter() {
        return null;
    }

    @Override
    public String getType() {
        return "stage";
    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public String getWebsite() {
        return null;
    }

    private static final String STAGE_TABLE = "Stages";
	private static final String STAGE_ID_COL = STAGE_ID;
    private static final String STAGE_NAME_COL = STAGE_NAME;
    private static final String STAGE_ORDER_COL = STAGE_ORDER;

    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";

    /**
     * Holds the JSON-key-to-column parser table, the cursor reader and the table schema for
     * stages.
     */
    public static class StageLoader extends ModelLoader {
        private StageLoader() {
            putParserHelper(STAGE_ID_COL, new JsonLongParser(STAGE_ID_COL));
            putParserHelper(STAGE_NAME_COL,  new JsonStringParser(STAGE_NAME_COL));
            putParserHelper(STAGE_ORDER_COL, new JsonLongParser(STAGE_ORDER_COL));
            // The JSON key "Lat" is parsed into the "Latitude" column, and "Long" into
            // "Longitude", matching what getContentValues writes.
            putParserHelper(LAT, new JsonDoubleParser(LATITUDE));
            putParserHelper(LONG, new JsonDoubleParser(LONGITUDE));
            putParserHelper(STAGE_DESCRIPTION, new JsonStringParser(STAGE_DESCRIPTION));
            putParserHelper(BIG_IMAGE_URL, new JsonStringParser(BIG_IMAGE_URL));
            putParserHelper(LISTVIEW_IMAGE_URL, new JsonStringParser(LISTVIEW_IMAGE_URL));
            putParserHelper(KEY_MAP_PIN_CATEGORY_ID, new JsonLongParser(KEY_MAP_PIN_CATEGORY_ID));
            putParserHelper(KEY_PREFERRED_MAP_ID, new JsonLongParser(KEY_PREFERRED_MAP_ID));
            // MapIds goes through an array parser, unlike the other scalar fields, because the
            // column stores a whole JSON array.
            putParserHelper(KEY_MAP_IDS, new JsonLongArrayParser(KEY_MAP_IDS));
        }

		@Override
		public ModelType getModelType() {
			return ModelType.STAGE;
		}

		@Override
		public Model loadModel(Cursor cursor) {

            // Reads columns by name, so it depends on the names used in getSqlCreateString and
            // getContentValues.
            Stage stage = new Stage();
            stage.mId = readLong(cursor, STAGE_ID_COL);
            stage.mName = readString(cursor, STAGE_NAME_COL);
            stage.mOrder = readLong(cursor, STAGE_ORDER_COL);
            stage.mLatitude = readDouble(cursor, LATITUDE);
            stage.mLongitude = readDouble(cursor, LONGITUDE);

            // An exception in any of these three reads is printed, and the fields after it in this
            // block stay null. The map fields below are still read.
            try {
                stage.mDescription = readString(cursor, STAGE_DESCRIPTION);
                stage.mListImageUrl = readString(cursor, LISTVIEW_IMAGE_URL);
                stage.mBigImageUrl = readString(cursor, BIG_IMAGE_URL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            stage.mMapPinCategoryId = readLong(cursor, KEY_MAP_PIN_CATEGORY_ID);
            stage.mPreferredMapId = readLong(cursor, KEY_PREFERRED_MAP_ID);
            stage.mMapIds = readString(cursor, KEY_MAP_IDS);

			return stage;
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
		}

		@Override
		public String getTableName() {
			return STAGE_TABLE;
		}

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(STAGE_TABLE);
        }

		@Override
		public String getSqlCreateString() {
			// StageId is the INTEGER PRIMARY KEY, so inserting the same id again conflicts with
			// the existing row. MapIds is TEXT holding a JSON array.
			return "CREATE TABLE IF NOT EXISTS " + STAGE_TABLE + "(" +
                    STAGE_ID_COL + " INTEGER PRIMARY KEY" + "," +
					STAGE_NAME_COL + " TEXT" + "," +
                    STAGE_ORDER_COL + " INTEGER" + "," +
                    LATITUDE + " REAL" + "," +
                    LONGITUDE + " REAL" + "," +
                    STAGE_DESCRIPTION + " TEXT" + "," +
                    BIG_IMAGE_URL + " TEXT" + "," +
                    LISTVIEW_IMAGE_URL + " TEXT" + "," +
                    KEY_MAP_PIN_CATEGORY_ID + " INTEGER" + "," +
                    KEY_PREFERRED_MAP_ID + " INTEGER" + "," +
                    KEY_MAP_IDS + " TEXT" +
				 ")";
		}

		@Override
		public String getIdColumnName() {
			return STAGE_ID_COL;
		}
	}

	/**
	 * Maps every stage id to its model. An id whose request or cast throws is logged and left out
	 * of the map.
	 */
	public static java.util.Map<Long, Stage> getStageMap() {
		
		java.util.Map<Long, Stage> stageMap = new HashMap<Long, Stage>();
		List<Long> stageIds = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());
		
		for(Long id : stageIds) {
			
			try {
				Model model = ModelCore.getCore().requestModel(ModelType.STAGE, id);
				stageMap.put(id, (Stage) model);
			} catch (Exception e) {

				Logger.dLong("Null Stage returned from id ", id);
			}
		}
		
		return stageMap;
	}
	
	/**
	 * Keeps duplicates from the id list, unlike the name-sorted and event-type variants, which
	 * skip a model already present by equals. Collections.sort is stable, so stages with equal
	 * order keep their query order.
	 */
	public static List<Stage> getSortedStages() {
		
		List<Stage> stages = new ArrayList<Stage>();
		
		List<Long> ids = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());
		for (Long id : ids) {
			
			try { 
				Model model = ModelCore.getCore().requestModel(ModelType.STAGE, id);
					stages.add((Stage) model);
			} catch (Exception e) {
				Logger.dLong("Null Stage model returned from id ", id);
			}
		}
		
		Collections.sort(stages, new Comparator<Stage>() {
			
			@Override
			public int compare(Stage s1, Stage s2) {
				return (int)(s1.getOrder() - s2.getOrder());
			}
		});
		
		return stages;
	}
	
	/**
	 * Sorts with String.compareTo, which is case-sensitive: "Zebra" sorts before "apple".
	 */
	public static List<Stage> getSortedStagesByName() {
		
		List<Stage> stages = new ArrayList<Stage>();
		List<Long> ids = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());
		
		for (Long id : ids) {
			try { 
				Model model = ModelCore.getCore().requestModel(ModelType.STAGE, id);
				// Relies on Model equality to drop a stage the id list returns more than once.
				if (!stages.contains((Stage)model)){
					stages.add((Stage) model);
				}
			} catch (Exception e) {
				Logger.dLong("Null Stage model returned from id ", id);
			}
		}
		
		Collections.sort(stages, new Comparator<Stage>() {

			@Override
			public int compare(Stage lhs, Stage rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		return stages;
	}

	/**
	 * Same resolve, dedupe and order-sort pattern as getSortedStagesNotWithEventTypeIds. Only the
	 * id query differs, and eventTypeIds is passed to it unchanged.
	 */
	public static List<Stage> getSortedStagesWithEventTypeIds(String eventTypeIds) {

		List<Stage> stages = new ArrayList<Stage>();
		List<Long> stageIds = ModelQueries.getStageIdsWithEventTypeIds(DatabaseFactory.getAppDatabase(), eventTypeIds);

		for (Long id : stageIds) {

			try {
				Model model = ModelCore.getCore().requestModel(ModelType.STAGE, id);
				if (!stages.contains((Stage)model)){
					stages.add((Stage) model);
				}
			} catch (Exception e) {
				Logger.dLong("Null Stage model returned from id ", id);
			}
		}

		Collections.sort(stages, new Comparator<Stage>() {
			
			@Override
			public int compare(Stage s1, Stage s2) {
				return (int)(s1.getOrder() - s2.getOrder());
			}
		});
		
		return stages;
	}
	
	public static List<Stage> getSortedStagesNotWithEventTypeIds(String eventTypeIds) {
		
		List<Stage> stages = new ArrayList<Stage>();
		
		List<Long> stageIds = ModelQueries.getStageIdsNotWithEventTypeIds(DatabaseFactory.getAppDatabase(), eventTypeIds);
		
		for (Long id : stageIds) {
			
			try { 
				Model model = ModelCore.getCore().requestModel(ModelType.STAGE, id);
				if (!stages.contains((Stage)model)){
					stages.add((Stage) model);
				}
			} catch (Exception e) {
				Logger.dLong("Null Stage model returned from id ", id);
			}
		}
		
		Collections.sort(stages, new Comparator<Stage>() {
			
			@Override
			public int compare(Stage s1, Stage s2) {
				return (int)(s1.getOrder() - s2.getOrder());
			}
		});
		
		return stages;
	}

    /**
     * Returns the pin category of each stage whose MapIds array contains mapId. For example,
     * MapIds "[3,7]" with mapId 7 makes json_each yield values 3 and 7, and only the 7 row
     * matches. mapId is concatenated into the SQL as a number.
     */
    public static List<Long> getAllStageCategoriesForMap(long mapId, Database database) {
        List<Long> stageCategories = new ArrayList<Long>();

        Cursor cursor = database.rawQuery("SELECT " + KEY_MAP_PIN_CATEGORY_ID +
                " FROM " + STAGE_TABLE + ", json_each(" + KEY_MAP_IDS + ")" +
                " WHERE json_each.value = " + mapId);

        try {
            while (cursor.moveToNext()) {
                stageCategories.add(cursor.getLong(0));
            }

        } finally {
            cursor.close();
        }

        return stageCategories;
	}
	
	/**
	 * A stage counts as floating when its id is absent from the ids returned by getAllEventStages.
	 * For example, stages [1,2,3] with event stages [2] gives stages 1 and 3, sorted by order.
	 */
	public static List<Stage> getFloatingStages(){

		List<Stage> floatingStages = new ArrayList<Stage>();
		List<Long> stageIds = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());
		List<Long> eventStageIds = ModelQueries.getAllEventStages(DatabaseFactory.getAppDatabase());
		
		for(Long id : stageIds){
			
			// List.contains is a linear scan, so this check costs stages times event-stage ids.
			if(!eventStageIds.contains(id)){
				
				try {
					Model model = ModelCore.getCore().requestModel(ModelType.STAGE, id);
					floatingStages.add((Stage) model);
				} catch (Exception e) {
					Logger.dLong("Null Stage model returned from id ", id);
				}
			}
		}
		
		Collections.sort(floatingStages, new Comparator<Stage>() {
			
			@Override
			public int compare(Stage s1, Stage s2) {
				return (int) (s1.getOrder() - s2.getOrder());
			}
		});

		return floatingStages;
	}

    /*--------------------------------------------List of stages in a map----------------------------------------------------------------*/

    public static List<Searchable> getAllStagesForMap(long mapId, Database database, String commaSeperatedListOfStageIds) {
        // Builds lightweight Stage objects holding only id, name, description, list image URL and
        // pin category, not full models from ModelCore. The stage-id list text is placed verbatim
        // inside IN (...), e.g. "4,9" gives IN (4,9).
        List<Searchable> stages = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT " + STAGE_ID + ", " + STAGE_NAME + ", " + STAGE_DESCRIPTION
                + ", " + LISTVIEW_IMAGE_URL + ", " + KEY_MAP_PIN_CATEGORY_ID +
                " FROM " + STAGE_TABLE + ", json_each(" + KEY_MAP_IDS + ")" +
                " WHERE json_each.value = " + mapId
                + " AND " + STAGE_ID + " IN (" + commaSeperatedListOfStageIds + ")");

        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                String description = cursor.getString(2);
                String listImageUrl = cursor.getString(3);
                // Column indexes 0 to 4 follow the order of the SELECT list above, so reordering
                // that list changes which field each value lands in.
                long pinCategoryId = cursor.getLong(4);
                Stage stage = new Stage();
                stage.setId(id);
                stage.setName(name);
                stage.setDescription(description);
                stage.setListViewImageUrl(listImageUrl);
                stage.setMapPinCategoryId(pinCategoryId);

                stages.add(stage);
            }

        } finally {
            cursor.close();
        }

        return stages;
	}
    
    /**
     * Get the stages matching the given event type ids, sorted alphabetically by stage name
     */
	public static List<Stage> getSortedStagesWithEventTypeIdsAlphabetically(String pinCategoryIds) {

		List<Stage> stages = new ArrayList<Stage>();
		// Uses getStageIdsWithEventTypeId, while getSortedStagesWithEventTypeIds uses
		// getStageIdsWithEventTypeIds. The resolve, dedupe and case-sensitive name sort match the
		// other name-sorted helpers.
		List<Long> stageIds = ModelQueries.getStageIdsWithEventTypeId(DatabaseFactory.getAppDatabase(), pinCategoryIds);

		for (Long id : stageIds) {

			try {
				Model model = ModelCore.getCore().requestModel(ModelType.STAGE, id);
				if (!stages.contains((Stage)model)){
					stages.add((Stage) model);
				}
			} catch (Exception e) {
				Logger.dLong("Null Stage model returned from id ", id);
			}
		}

		Collections.sort(stages, new Comparator<Stage>() {
			
			@Override
			public int compare(Stage s1, Stage s2) {	
				return s1.getName().compareTo(s2.getName());
			}
		});
		
		return stages;
	}
    
    /**
     * Get the stages not matching the given event type ids, sorted alphabetically by stage name
     */
	public static List<Stage> getSortedStagesWithoutEventTypeIdsAlphabetically(String pinCategoryIds) {
		
		List<Stage> stages = new ArrayList<Stage>();
		
		// Uses the same id query as getSortedStagesNotWithEventTypeIds and differs only in sorting
		// by name instead of order.
		List<Long> stageIds = ModelQueries.getStageIdsNotWithEventTypeIds(DatabaseFactory.getAppDatabase(), pinCategoryIds);
		
		for (Long id : stageIds) {
			
			try { 
				Model model = ModelCore.getCore().requestModel(ModelType.STAGE, id);
				if (!stages.contains((Stage)model)){
					stages.add((Stage) model);
				}
			} catch (Exception e) {
				Logger.dLong("Null Stage model returned from id ", id);
			}
		}
		
		Collections.sort(stages, new Comparator<Stage>() {
			
			@Override
			public int compare(Stage s1, Stage s2) {
				return s1.getName().compareTo(s2.getName());
			}
		});
		
		return stages;
	}
	
	/**
	 * Keeps the caller's id order, does no sorting or deduping, and leaves out ids whose request
	 * or cast throws.
	 */
	public static List<Stage> getStagesFromStageIds(List<Long> stageIds) {
		
		List<Stage> stages = new ArrayList<Stage>();
		
		for (Long id : stageIds) {
			
			try {
				Model model = ModelCore.getCore().requestModel(ModelType.STAGE, id);
				stages.add((Stage) model);
			} catch (Exception e) {
				Logger.dLong("Null Stage model returned from id ", id);
			}
		}
		
		return stages;
	}
}
