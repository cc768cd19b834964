/*
 * Holds the state behind a map screen. It reads one map's pins from the local database (POI,
 * stages, saved pins, parking lots and Facebook friends' shared locations), builds and caches
 * their marker bitmaps, and tracks which categories, types and single pins are switched on.
 * Markers live in mMarkerMap under a "type_entityId" key, mPinsOnMap lists the keys currently
 * shown, and the filter maps hold on/off state by id. Nothing here draws markers: the update
 * methods push Pin objects or lists through four PublishSubjects for an observer to apply. The
 * initialize methods have to run before the update and getter methods, because those look up pins
 * and filter states that only initialization stores; resetData clears that state but keeps the
 * bitmap caches.
 */
package com.bridania.master.map;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.ViewModel;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.models.Pin;
import com.bridania.master.model.FacebookFriendLocation;
import com.bridania.master.model.Map;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingTypes;
import com.bridania.master.model.SavedPin;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShare;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.util.Utils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Marker keys join a pin type and an entity id with an underscore: 0 for POI rows, 1 for stages, 2
 * for saved pins, 3 for friends and 4 for parking lots, so POI 17 is "0_17" and saved pin 17 is
 * "2_17". The icon caches are keyed by category id for types 0 to 2, by friend location id for
 * type 3 and by parking entity id for type 4, all in the same pair of maps.
 */
public class MapViewModel extends ViewModel {
    /**
     * Parking status ids. They are also the three parking category ids in mCategoryFilterMap and
     * the values of mEntityCategoryMap, which is how updateParkingCategory finds the lots of one
     * status.
     */
    public static final long STATUS_OPEN = 1;
    public static final long STATUS_CLOSED = 2;
    public static final long STATUS_FULL = 3;

    // map of pins on the map
    public HashMap<String, Pin> mMarkerMap = new HashMap<>();

    // map to store categories and their filter state
    public LongSparseArray<Boolean> mCategoryFilterMap = new LongSparseArray<>();

    // map to store types and their filter state
    public LongSparseArray<Boolean> mTypesFilterMap = new LongSparseArray<>();

    // map to store all pin icons
    public HashMap<Long, Bitmap> mPinIconMap = new HashMap<>();

    // map to store all selected pin icons
    public HashMap<Long, Bitmap> mSelectedPinIconMap = new HashMap<>();

    // list of keys of pins on the map
    public ArrayList<String> mPinsOnMap = new ArrayList<>();

    /**
     * Single-pin add and delete events. The update, show and remove methods emit the Pin stored in
     * mMarkerMap, which is null when that key was never registered.
     */
    public PublishSubject<Pin> mAddPinSubject = PublishSubject.create();
    public PublishSubject<Pin> mDeletePinSubject = PublishSubject.create();
    /**
     * List events used by updateCategory and updateType, which emit one add list and one delete
     * list per call, one of them always empty.
     */
    public PublishSubject<List<Pin>> mAddPinListSubject = PublishSubject.create();
    public PublishSubject<List<Pin>> mDeletePinListSubject = PublishSubject.create();

    /**
     * Friend filters keyed by location id, which is the hashCode of the Facebook id.
     * getFacebookFriends rebuilds it, and updateFriendPin needs the id to be present.
     */
    public LongSparseArray<MapPinCategoryFilter> mFriends = new LongSparseArray<>();

    // map to store parking entity id and category id
    public HashMap<Long, Long> mEntityCategoryMap = new HashMap<>();

    /**
     * Loads an icon through a file cache in the app cache directory, named after the URL's
     * hashCode; a URL whose hashCode is -42 is cached as "-42". A null or empty URL returns null.
     * On a cache miss it downloads, decodes and writes the image back. Any exception along the way
     * is printed and the cache file deleted, so a partly written file is not read next time.
     * Whatever bitmap was decoded so far is then returned, which may be null; callers replace null
     * with a drawable.
     */
    private Bitmap baseCreatePinIcon(Context context, String iconUrl) {
        Bitmap bitmap = null;

        if(iconUrl != null && !iconUrl.isEmpty()) {
            String filename = String.valueOf(iconUrl.hashCode());
            File file = new File(context.getCacheDir(), filename);

            if(file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                try {
                    URL url = new URL(iconUrl);
                    bitmap = BitmapFactory.decodeStream(url.openStream());

                    FileOutputStream fos = new FileOutputStream(file);
                    // PNG ignores the quality argument, so the cached copy is lossless whatever
                    // the source format was.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                }
            }
        }

        return bitmap;
    }

    /**
     * Builds a friend marker on a canvas the size of pin_base by stacking the base tinted #333333,
     * the center image, the outline and the friend's photo cropped to a circle. Vertical offsets
     * use the base width, which centers the layers in a square at the top of the pin: with a base
     * 60 wide, a center 40 wide sits at (10, 10). The result is scaled by 1.5 with truncation, so
     * 60 by 80 becomes 90 by 120.
     */
    private Bitmap composeFriendPinBitmap(Context context, Bitmap pinIcon) {
        Bitmap pinBase = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_base);
        Bitmap pinCenter = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_center);
        Bitmap pinOutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_outline);
        // The photo is shrunk to 5 pixels less than the center image in each direction. The false
        // flag turns off filtering while scaling.
        Bitmap pinIconUser = Bitmap.createScaledBitmap(pinIcon, pinCenter.getWidth() - 5, pinCenter.getHeight() - 5, false);

        Bitmap pinFinal = Bitmap.createBitmap(pinBase.getWidth(), pinBase.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pinFinal);
        Paint paintBase = new Paint();
        paintBase.setStyle(Paint.Style.FILL_AND_STROKE);
        // SRC_ATOP keeps the base image's alpha and replaces its colour, so the pin shape survives
        // while turning a single colour.
        paintBase.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(pinBase, 0, 0, paintBase);

        int centerLeft = (canvas.getWidth() - pinCenter.getWidth()) / 2;
        int centerTop = (pinBase.getWidth() - pinCenter.getWidth()) / 2;

        int iconLeft = (canvas.getWidth() - pinIconUser.getWidth()) / 2;
        int iconTop = (pinBase.getWidth() - pinIconUser.getWidth()) / 2;

        Paint paintCenter = new Paint();
        paintCenter.setStyle(Paint.Style.FILL_AND_STROKE);
        paintCenter.setAntiAlias(true);
        // The shader paints the scaled photo; CLAMP repeats its edge pixels beyond its bounds.
        Shader shader = new BitmapShader(pinIconUser, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paintCenter.setShader(shader);
        canvas.drawBitmap(pinCenter, centerLeft, centerTop, paintCenter);

        Bitmap output = Bitmap.createBitmap(pinIconUser.getWidth(), pinIconUser.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(output);
        // A round rect whose corner radii are half its width and height is an ellipse, and a
        // circle for a square photo. Filling it with the photo shader crops the photo to that
        // shape in output.
        canvas1.drawRoundRect(new RectF(0, 0, pinIconUser.getWidth(), pinIconUser.getHeight()), pinIconUser.getWidth()/2, pinIconUser.getHeight()/2, paintCenter);

        // Drawing order sets the stacking: the outline covers the base and center, and the
        // circular photo goes on top of everything.
        canvas.drawBitmap(pinOutline, 0, 0, null);
        canvas.drawBitmap(output, iconLeft, iconTop, paintCenter);

        return Bitmap.createScaledBitmap(pinFinal, (int)(pinFinal.getWidth()*1.5), (int)(pinFinal.getHeight()*1.5), false);
    }

    /**
     * Builds an unselected category marker by stacking a shadow at the bottom of a canvas 6 pixels
     * taller than pin_base, the base tinted with the category colour, the center, the outline and
     * finally the category icon. The colour may be null or empty, which gives white, and a missing
     * '#' is added, so "1E88E5" becomes "#1E88E5". Any other string that Color.parseColor rejects
     * throws IllegalArgumentException.
     */
    private Bitmap composePinBitmap(Context context, Bitmap icon, String color) {
        Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_base);
        Bitmap centerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_center);
        Bitmap outlineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_outline);
        Bitmap shadowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_shadow);
        // The 15-pixel margin keeps the icon inside the center image. Selected pins use 45 and
        // friend pins use 5.
        Bitmap pinIconUser = Bitmap.createScaledBitmap(icon, centerBitmap.getWidth() - 15, centerBitmap.getHeight() - 15, false);

        if (color == null || color.isEmpty()) {
            color = "#FFFFFF";
        } else if (!color.startsWith("#")) {
            color = "#" + color;
        }

        // The extra 6 rows give the shadow room below the base. shadowTop places the shadow flush
        // with the bottom edge, so a shadow 10 high on an 86-high canvas starts at row 76.
        Bitmap pinFinal = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight() + 6, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pinFinal);

        int shadowLeft = (canvas.getWidth() - shadowBitmap.getWidth()) / 2;
        int shadowTop = pinFinal.getHeight() - shadowBitmap.getHeight();

        canvas.drawBitmap(shadowBitmap, shadowLeft, shadowTop, null);

        Paint paintBase = new Paint();
        paintBase.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBase.setAntiAlias(true);
        paintBase.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(baseBitmap, 0, 0, paintBase);

        int centerLeft = (baseBitmap.getWidth() - centerBitmap.getWidth()) / 2;
        int centerTop = (baseBitmap.getWidth() - centerBitmap.getWidth()) / 2;

        int iconLeft = (baseBitmap.getWidth() - pinIconUser.getWidth()) / 2;
        int iconTop = (baseBitmap.getWidth() - pinIconUser.getWidth()) / 2;

        Paint paintCenter = new Paint();
        paintCenter.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawBitmap(centerBitmap, centerLeft, centerTop, paintCenter);

        canvas.drawBitmap(outlineBitmap, 0, 0, null);
        // The icon is drawn with paintBase, so the same SRC_ATOP filter recolours it: it keeps its
        // own alpha but takes the category colour.
        canvas.drawBitmap(pinIconUser, iconLeft, iconTop, paintBase);

        // Scaling by 1.5 truncates, so a canvas 61 wide becomes 91 wide.
        return Bitmap.createScaledBitmap(pinFinal, (int)(pinFinal.getWidth()*1.5), (int)(pinFinal.getHeight()*1.5), false);
    }

    /**
     * Selected-state friend marker: selected_pin_base tinted #333333, the oval image, and the
     * photo cropped to a circle, with no outline or shadow layer. The photo is 20 pixels smaller
     * than the oval each way; placement and the 1.5 scale work as in composeFriendPinBitmap.
     */
    private Bitmap composeSelectedFriendPinBitmap(Context context, Bitmap pinIcon) {
        Bitmap pinBase = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_base);
        Bitmap pinOval = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_oval);
        Bitmap pinIconUser = Bitmap.createScaledBitmap(pinIcon, pinOval.getWidth() - 20, pinOval.getHeight() - 20, false);

        Bitmap pinFinal = Bitmap.createBitmap(pinBase.getWidth(), pinBase.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pinFinal);
        Paint paintBase = new Paint();
        paintBase.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBase.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(pinBase, 0, 0, paintBase);

        int ovalLeft = (canvas.getWidth() - pinOval.getWidth()) / 2;
        int ovalTop = (pinBase.getWidth() - pinOval.getWidth()) / 2;

        int iconLeft = (canvas.getWidth() - pinIconUser.getWidth()) / 2;
        int iconTop = (pinBase.getWidth() - pinIconUser.getWidth()) / 2;

        Paint paintOval = new Paint();
        paintOval.setStyle(Paint.Style.FILL_AND_STROKE);
        paintOval.setAntiAlias(true);
        Shader shader = new BitmapShader(pinIconUser, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paintOval.setShader(shader);
        canvas.drawBitmap(pinOval, ovalLeft, ovalTop, paintOval);

        Bitmap output = Bitmap.createBitmap(pinIconUser.getWidth(), pinIconUser.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(output);
        canvas1.drawRoundRect(new RectF(0, 0, pinIconUser.getWidth(), pinIconUser.getHeight()), pinIconUser.getWidth()/2, pinIconUser.getHeight()/2, paintOval);

        canvas.drawBitmap(output, iconLeft, iconTop, paintOval);

        return Bitmap.createScaledBitmap(pinFinal, (int)(pinFinal.getWidth()*1.5), (int)(pinFinal.getHeight()*1.5), false);
    }

    /**
     * Turns one friend location into two things: a type-3 Pin stored under "3_" plus the location
     * id, and the MapPinCategoryFilter shown in the filter list. The pin's description is the
     * "updated" text from getLastUpdatedTime. The normal and selected bitmaps are built only the
     * first time a location id is seen, and the icon maps survive resetData, so later rebuilds
     * reuse the same photo.
     */
    private MapPinCategoryFilter createFriendFilter(Context c, FacebookFriendLocation location) {
        Pin pin = new Pin();
        pin.setName(location.getName());
        pin.setLatitude(location.getLatitude());
        pin.setLongitude(location.getLongitude());
        pin.setIconUrl(location.getProfileUrl());
        pin.setColor("333333");
        pin.setType(3);
        pin.setCanGroup(false);
        pin.setEntityId(location.getId());
        // The location id is also used as the category id, matching the key that friend icons are
        // cached under.
        pin.setMapPinCategoryId(location.getId());
        pin.setDescription(getLastUpdatedTime(c, location.getUpdatedAt()));

        if (mPinIconMap.containsKey(location.getId())) {
            // Do nothing, icon is already stored
        } else {
            Bitmap bitmap = createFriendPinIcon(c, pin.getIconUrl());
            Bitmap finalBitmap = composeFriendPinBitmap(c, bitmap);
            mPinIconMap.put(location.getId(), finalBitmap);
            Bitmap finalSelectedBitmap = composeSelectedFriendPinBitmap(c, bitmap);
            mSelectedPinIconMap.put(location.getId(), finalSelectedBitmap);
        }

        // Every friend starts enabled. The filter reads this true back below, so an earlier off
        // state for the same id is overwritten each time the list is rebuilt.
        mTypesFilterMap.put(location.getId(), true);

        MapPinCategoryFilter friend = new MapPinCategoryFilter();
        friend.setId(location.getId());
        friend.setName(location.getName());
        friend.setImageUrl(location.getProfileUrl());
        friend.setColor("333333");
        friend.setEnabled(mTypesFilterMap.get(location.getId()));
        friend.setEntityType(3);

        mMarkerMap.put("3_" + location.getId(), pin);

        return friend;
    }

    /**
     * Falls back to the bundled friend placeholder when the photo cannot be loaded, so composition
     * gets that drawable instead of null.
     */
    private Bitmap createFriendPinIcon(Context context, String iconUrl) {
        Bitmap bitmap = baseCreatePinIcon(context, iconUrl);

        if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.maps_friends_placeholder);
        }

        return bitmap;
    }

    /**
     * Picks the open, closed or full drawable from the status id and composes it in the pin's
     * colour, as a selected or a normal marker. Only the three STATUS constants select a drawable,
     * and initializeParkingMap maps every row to one of them before calling here.
     */
    private Bitmap createParkingPinIcon(Context context, Pin pin, long statusId, Boolean isSelected) {
        Bitmap bitmap = null;

        if (statusId == STATUS_OPEN) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.parking_open);
        } else if (statusId == STATUS_CLOSED) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.parking_closed);
        } else if (statusId == STATUS_FULL) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.parking_full);
        }

        if (isSelected) {
            return composeSelectedPinBitmap(context, bitmap, pin.getColor());
        } else {
            return composePinBitmap(context, bitmap, pin.getColor());
        }
    }

    /**
     * Formats a millisecond timestamp in the device locale and time zone as hour, minutes and
     * AM/PM marker followed by month and day. It lowercases AM and PM and puts the localized
     * "updated" string and a space in front, so 3:05 PM renders as "3:05pm" followed by the month
     * and day. Locales whose markers are not AM and PM keep their own text.
     */
    private String getLastUpdatedTime(Context c, long timestamp) {
        Date date = new Date(timestamp);
        String dateFormat = "h:mma, MMM d";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String time = sdf.format(date);
        time = time.replace("AM", "am").replace("PM", "pm");

        return c.getString(R.string.updated) + " " + time;
    }

    /**
     * Switches on in mTypesFilterMap every pin type of one category that has at least one POI on
     * the given map. json_each expands each POI's MapIds JSON array into rows, so a POI tagged [4,
     * 9] matches map 4 and map 9. Only the type id column is read here. Query errors are printed,
     * and the types read before the error stay enabled.
     */
    private void initializeMapPinTypes(Database db, long mapId, long categoryId) {
        String query = "SELECT DISTINCT MapPinTypes.MapPinTypeId, MapPinTypes.MapPinTypeDisplayName, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinTypes.SortOrder " +
                "FROM MapPinTypes " +
                "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = MapPinTypes.MapPinCategoryId " +
                "INNER JOIN POI ON MapPinTypes.MapPinTypeId = POI.MapPinTypeId, json_each(MapIds) " +
                "WHERE json_each.value = " + mapId + " AND MapPinTypes.MapPinCategoryId = " + categoryId + " " +
                "ORDER BY MapPinTypes.SortOrder ASC";

        Cursor cursor = db.rawQuery(query);
        try {
            while (cursor.moveToNext()) {
                long mapPinTypeId = cursor.getLong(0);
                mTypesFilterMap.put(mapPinTypeId, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * Selected-state counterpart of composePinBitmap built from the selected_pin drawables. It
     * uses a canvas 12 pixels taller than the base for the shadow, the base and icon tinted with
     * the normalised colour, the oval, the outline, and an icon 45 pixels smaller than the oval
     * each way. createParkingPinIcon also uses it for parking lots.
     */
    public Bitmap composeSelectedPinBitmap(Context context, Bitmap pinIcon, String color) {
        Bitmap pinBase = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_base);
        Bitmap pinOval = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_oval);
        Bitmap pinOutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_outline);
        Bitmap shadowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_shadow);
        Bitmap pinIconUser = Bitmap.createScaledBitmap(pinIcon, pinOval.getWidth() - 45, pinOval.getHeight() - 45, false);
        if (color == null || color.isEmpty()) {
            color = "#FFFFFF";
        } else if (!color.startsWith("#")) {
            color = "#" + color;
        }

        // With a base 80 high, the canvas is 92 high and a shadow 20 high starts at row 72.
        Bitmap pinFinal = Bitmap.createBitmap(pinBase.getWidth(), pinBase.getHeight() + 12, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pinFinal);

        int shadowLeft = (canvas.getWidth() - shadowBitmap.getWidth()) / 2;
        int shadowTop = pinFinal.getHeight() - shadowBitmap.getHeight();

        canvas.drawBitmap(shadowBitmap, shadowLeft, shadowTop, null);

        Paint paintBase = new Paint();
        paintBase.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBase.setAntiAlias(true);
        paintBase.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(pinBase, 0, 0, paintBase);

        int ovalLeft = (canvas.getWidth() - pinOval.getWidth()) / 2;
        int ovalTop = (pinBase.getWidth() - pinOval.getWidth()) / 2;

        int iconLeft = (canvas.getWidth() - pinIconUser.getWidth()) / 2;
        int iconTop = (pinBase.getWidth() - pinIconUser.getWidth()) / 2;

        Paint paintCenter = new Paint();
        paintCenter.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawBitmap(pinOval, ovalLeft, ovalTop, paintCenter);

        canvas.drawBitmap(pinOutline, 0, 0, null);
        canvas.drawBitmap(pinIconUser, iconLeft, iconTop, paintBase);

        return Bitmap.createScaledBitmap(pinFinal, (int)(pinFinal.getWidth()*1.5), (int)(pinFinal.getHeight()*1.5), false);
    }

    /**
     * Returns the category icon through the cache, or the bundled parking_full drawable when the
     * icon cannot be loaded or the URL is null or empty.
     */
    public Bitmap createPinIcon(Context context, String iconUrl) {
        Bitmap bitmap = baseCreatePinIcon(context, iconUrl);

        if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.parking_full);
        }

        return bitmap;
    }

    /**
     * Persists a new saved pin for the map and registers it in memory as a type-2 marker that is
     * enabled and listed in mPinsOnMap. The id is the current time in milliseconds. A row for the
     * map's saved-pin category must exist, because moveToFirst's result is not checked and reading
     * from an empty cursor throws. The pin is returned and not emitted on any subject.
     */
    public Pin createSavedPin(Database db, Map kmlMap, String pinName, double lat, double lng) {
        SavedPin savedPin = new SavedPin();
        savedPin.setId(System.currentTimeMillis());
        savedPin.setName(pinName);
        savedPin.setMapId(kmlMap.getId());
        savedPin.setMapPinCategoryId(kmlMap.getSavedPinCategoryId());
        savedPin.setLatitude(lat);
        savedPin.setLongitude(lng);

        savedPin.save(db);

        // Icon, colour and grouping come from the category, not from the saved pin. Every saved
        // pin of a map therefore uses the icon that initializeMap cached under that category id.
        String query = "SELECT IconUrl, CategoryColor, CanGroup, MapPinCategoryId, MapPinCategoryName FROM MapPinCategories " +
                "WHERE MapPinCategories.MapPinCategoryId = " + kmlMap.getSavedPinCategoryId();

        Cursor cursor = db.rawQuery(query);
        cursor.moveToFirst();

        String iconUrl = cursor.getString(0);
        String categoryColor = cursor.getString(1);
        boolean canGroup = (cursor.getInt(2) == 1);
        long categoryId = cursor.getLong(3);
        String categoryName = cursor.getString(4);
        cursor.close();

        Pin possiblePin = new Pin();
        possiblePin.setType(2);
        possiblePin.setName(pinName);
        possiblePin.setIconUrl(iconUrl);
        possiblePin.setColor(categoryColor);
        possiblePin.setCanGroup(canGroup);
        possiblePin.setLatitude(lat);
        possiblePin.setLongitude(lng);
        possiblePin.setEntityId(savedPin.getId());
        possiblePin.setMapPinCategoryId(categoryId);
        possiblePin.setMapPinCategoryName(categoryName);

        mMarkerMap.put("2_" + savedPin.getId(), possiblePin);
        mTypesFilterMap.put(savedPin.getId(), true);
        mPinsOnMap.add("2_" + savedPin.getId());

        return possiblePin;
    }

    /**
     * Returns a Single that, on subscription, yields a stream of the map's KML. The stream is read
     * from a file cache when present; otherwise the KML is downloaded into the cache first. The
     * file is filesDir/map_kmls/<parentId>/<mapId>_<last URL segment>, so map 12 of parent 3 with
     * a URL ending in venue.kml is cached as map_kmls/3/12_venue.kml. The subscriber receives an
     * open stream and is responsible for closing it. The work runs on whatever scheduler the
     * caller subscribes on.
     */
    public Single<InputStream> fetchKml(Context c, Map map, int parentId) {
        return Single.fromCallable(() -> {
            // String.split drops trailing empty strings, so a URL ending in '/' yields its
            // previous segment as the last element.
            String[] pathItems = map.getKmlUrl().split("/");
            String filename = map.getId() + "_" + pathItems[pathItems.length - 1];
            File kmlFile = new File(c.getFilesDir() + File.separator + "map_kmls" + File.separator + parentId + File.separator + filename);

            InputStream kmlInputStream;

            if (kmlFile.exists()) {
                kmlInputStream = new FileInputStream(kmlFile);
            } else {
                // Creates map_kmls/<parentId> on first use. The result of mkdirs is not checked.
                kmlFile.getParentFile().mkdirs();

                URL url = new URL(map.getKmlUrl());
                kmlInputStream = url.openStream();

                if (kmlInputStream != null) {
                    // The download is copied line by line, so every line ends in '\n', and the
                    // text is decoded and re-encoded with the platform default charset before it
                    // is written.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(kmlInputStream));
                    StringBuilder stringBuilder = new StringBuilder();

                    String line;
                    try {
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line).append('\n');
                        }

                        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(kmlFile));
                        outputStream.write(stringBuilder.toString().getBytes());
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The caller always gets a stream on the cache file, not the network stream.
                    // If the write above failed and no file exists, this constructor throws
                    // FileNotFoundException and the Single errors.
                    kmlInputStream = new FileInputStream(kmlFile);
                }
            }

            return kmlInputStream;
        });
    }

    /**
     * Uses the same cache scheme as fetchKml, under map_styles, and returns the style JSON as
     * text. When Utils.download yields null, nothing is cached and the callable returns null.
     * RxJava 2 does not accept a null value, so the Single then signals a NullPointerException to
     * the subscriber.
     */
    public Single<String> fetchMapStyleJson(Context c, Map map, int parentId) {
        return Single.fromCallable(() -> {
            String[] pathItems = map.getStyleUrl().split("/");
            String filename = map.getId() + "_" + pathItems[pathItems.length - 1];
            File styleFile = new File(c.getFilesDir() + File.separator + "map_styles" + File.separator + parentId + File.separator + filename);

            String inputMapStyleString;

            // A cached style file is read back line by line, and every line, including the last,
            // gets a trailing '\n'.
            if (styleFile.exists()) {
                FileInputStream fileInputStream = new FileInputStream(styleFile);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }

                bufferedReader.close();

                inputMapStyleString = stringBuilder.toString();
            } else {
                styleFile.getParentFile().mkdirs();

                InputStream kmlInputStream = Utils.download(map.getStyleUrl());

                if (kmlInputStream != null) {
                    inputMapStyleString = Utils.streamToString(kmlInputStream);

                    // The text is written with the platform default charset. Later calls read it
                    // back through the branch above.
                    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(styleFile));
                    outputStream.write(inputMapStyleString.getBytes());
                    outputStream.flush();
                    outputStream.close();
                } else {
                    inputMapStyleString = null;
                }
            }

            return inputMapStyleString;
        });
    }

    public PublishSubject<List<Pin>> getAddPinListSubject() {
        return mAddPinListSubject;
    }

    public PublishSubject<Pin> getAddPinSubject() {
        return mAddPinSubject;
    }

    public LongSparseArray<Boolean> getCategoryFilterMap() {
        return mCategoryFilterMap;
    }

    public PublishSubject<List<Pin>> getDeletePinListSubject() {
        return mDeletePinListSubject;
    }

    public PublishSubject<Pin> getDeletePinSubject() {
        return mDeletePinSubject;
    }

    /**
     * Builds the friend filter list inside a Single and, through createFriendFilter, the friend
     * pins and icons. With either flag off, the list is empty and mFriends stays cleared. Online,
     * it fetches friends and their shared locations, rewrites the cached FacebookFriendLocation
     * rows, and pairs each location with the friend whose Facebook id matches, ignoring case.
     * Offline, it reads the rows an earlier online call cached. A friend with several matching
     * locations appears several times in the list, while mFriends keeps only the last filter per
     * id.
     */
    public Single<List<MapPinCategoryFilter>> getFacebookFriends(Context c, boolean fbEnabled, boolean friendsShareLocationEnabled) {
        return Single.fromCallable(() -> {
            // Cleared first, so friends from an earlier call who are missing this time drop out of
            // mFriends; their pins stay in mMarkerMap.
            mFriends.clear();
            final List<MapPinCategoryFilter> friends = new ArrayList<>();

            if (fbEnabled && friendsShareLocationEnabled) {
                // Uses the active app's database, taken from preferences, rather than a db
                // argument like the other methods.
                Database appDB = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

                if (Utils.hasNetwork(c)) {
                    List<FacebookFriend> facebookFriends = FacebookShareUtil.retrieveFacebookFriends();

                    // A null friend list returns the empty list and leaves the cached table alone,
                    // whereas an empty list still reaches the drop call below.
                    if (facebookFriends != null) {
                        List<LocationShare> locations = LocationShareManager.retrieveFriendsLocationsByFriends(facebookFriends);
                        ModelQueries.dropFacebookFriendLocationTable(appDB);

                        for (LocationShare location : locations) {
                            for (FacebookFriend facebookFriend : facebookFriends) {
                                if (location.facebook_id.equalsIgnoreCase(facebookFriend.id)) {
                                    String profileUrl = "https://graph.facebook.com/" + facebookFriend.id + "/picture?width=" + 100 + "&height=" + 100;

                                    FacebookFriendLocation fbFriendLoc = new FacebookFriendLocation();
                                    // The hashCode of the string id becomes the numeric id used in
                                    // mFriends, in the "3_" marker key and in the icon caches.
                                    // String.hashCode is fixed by the Java spec, so rows read back
                                    // offline map to the same keys.
                                    fbFriendLoc.setId(facebookFriend.id.hashCode());
                                    fbFriendLoc.setFacebookId(facebookFriend.id);
                                    fbFriendLoc.setName(facebookFriend.name);
                                    fbFriendLoc.setProfileUrl(profileUrl);
                                    fbFriendLoc.setLatitude(location.latitude);
                                    fbFriendLoc.setLongitude(location.longitude);
                                    fbFriendLoc.setUpdatedAt(location.updatedAt);

                                    // CONFLICT_IGNORE keeps the first row when the same id is
                                    // inserted twice in one refresh.
                                    appDB.insertWithOnConflict("FacebookFriendLocation", fbFriendLoc.getContentValues(), SQLiteDatabase.CONFLICT_IGNORE);

                                    MapPinCategoryFilter friend = createFriendFilter(c, fbFriendLoc);
                                    friends.add(friend);

                                    mFriends.put(fbFriendLoc.getId(), friend);
                                }
                            }
                        }
                    }
                } else {
                    // The offline path shows last known positions, and each pin's description
                    // carries the stored update time.
                    List<FacebookFriendLocation> fbFriendLocs = ModelQueries.getFacebookFriendLocations(appDB);

                    for (FacebookFriendLocation fbFriendLoc : fbFriendLocs) {
                        MapPinCategoryFilter friend = createFriendFilter(c, fbFriendLoc);
                        friends.add(friend);

                        mFriends.put(fbFriendLoc.getId(), friend);
                    }
                }
            }

            return friends;
        });
    }

    public LongSparseArray<MapPinCategoryFilter> getFriendsMap() {
        return mFriends;
    }

    /**
     * Returns a fixed filter list for parking maps: open, closed and full, in that order, each
     * with entity type 4. The on/off states come from mCategoryFilterMap, which
     * initializeParkingMap and updateParkingCategory maintain. Before initializeParkingMap runs,
     * these lookups return null.
     */
    public List<MapPinCategoryFilter> getMapPinCategories(Context c) {
        final List<MapPinCategoryFilter> categories = new ArrayList<>();

        MapPinCategoryFilter openCategory = new MapPinCategoryFilter();
        openCategory.setId(STATUS_OPEN);
        openCategory.setName(c.getString(R.string.parking_open));
        openCategory.setEntityType(4);
        openCategory.setEnabled(mCategoryFilterMap.get(STATUS_OPEN));

        MapPinCategoryFilter closedCategory = new MapPinCategoryFilter();
        closedCategory.setId(STATUS_CLOSED);
        closedCategory.setName(c.getString(R.string.parking_closed));
        closedCategory.setEntityType(4);
        closedCategory.setEnabled(mCategoryFilterMap.get(STATUS_CLOSED));

        MapPinCategoryFilter fullCategory = new MapPinCategoryFilter();
        fullCategory.setId(STATUS_FULL);
        fullCategory.setName(c.getString(R.string.parking_full));
        fullCategory.setEntityType(4);
        fullCategory.setEnabled(mCategoryFilterMap.get(STATUS_FULL));

        categories.add(openCategory);
        categories.add(closedCategory);
        categories.add(fullCategory);

        return categories;
    }

    /**
     * Counts the distinct pin types among the map's POIs in one category. COUNT always returns one
     * row, so the unchecked moveToFirst is enough, and a category with no POIs gives 0.
     */
    public int getMapPinTypeCount(Database db, long mapId, long mapPinCategoryId) {
        String query = "SELECT COUNT(DISTINCT MapPinTypeId) FROM POI, json_each(MapIds) " +
                "WHERE json_each.value = " + mapId + " AND MapPinCategoryId = " + mapPinCategoryId;

        Cursor cursor = db.rawQuery(query);
        cursor.moveToFirst();
        final int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    /**
     * Lists the pin types of one category that have POIs on the map, ordered by type SortOrder.
     * Each type carries the category's icon and colour and its state from mTypesFilterMap.
     * DISTINCT collapses the one-row-per-POI output of the POI join into one row per type. Query
     * errors are printed, and the types read before the error are returned.
     */
    public List<MapPinCategoryFilter> getMapPinTypes(Database db, long mapId, long mapPinCategoryId) {
        final List<MapPinCategoryFilter> pinTypes = new ArrayList<>();

        String query = "SELECT DISTINCT MapPinTypes.MapPinTypeId, MapPinTypes.MapPinTypeDisplayName, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinTypes.SortOrder " +
                "FROM MapPinTypes " +
                "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = MapPinTypes.MapPinCategoryId " +
                "INNER JOIN POI ON MapPinTypes.MapPinTypeId = POI.MapPinTypeId, json_each(MapIds) " +
                "WHERE json_each.value = " + mapId + " AND MapPinTypes.MapPinCategoryId = " + mapPinCategoryId + " " +
                "ORDER BY MapPinTypes.SortOrder ASC";

        Cursor c = db.rawQuery(query);
        try {
            while (c.moveToNext()) {
                long mapPinTypeId = c.getLong(0);
                String mapPinTypeName = c.getString(1);
                String iconUrl = c.getString(2);
                String categoryColor = c.getString(3);

                MapPinCategoryFilter pinType = new MapPinCategoryFilter();
                pinType.setId(mapPinTypeId);
                pinType.setName(mapPinTypeName);
                pinType.setImageUrl(iconUrl);
                pinType.setEnabled(mTypesFilterMap.get(mapPinTypeId));
                pinType.setColor(categoryColor);

                pinTypes.add(pinType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        return pinTypes;
    }

    public HashMap<String, Pin> getMarkerMap() {
        return mMarkerMap;
    }

    public HashMap<Long, Bitmap> getPinIconMap() {
        return mPinIconMap;
    }

    public ArrayList<String> getPinsOnMap() {
        return mPinsOnMap;
    }

    /**
     * Returns the map's saved-pin category as a filter with entity type 2, taken from the literal
     * column, or null when the map has none. The finally block closes the cursor on both returns.
     * The enabled state is not set here.
     */
    public MapPinCategoryFilter getSavedPinCategory(Database db, long mapId) {
        String query = "SELECT DISTINCT MapPinCategories.MapPinCategoryId, MapPinCategories.MapPinCategoryName, 2, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinCategories.SortOrder " +
                "FROM Maps " +
                "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId " +
                "WHERE MapId = " + mapId;

        Cursor cursor = db.rawQuery(query);

        try {
            if (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                int entityType = cursor.getInt(2);
                String imageUrl = cursor.getString(3);
                String color = cursor.getString(4);

                MapPinCategoryFilter category = new MapPinCategoryFilter();
                category.setId(id);
                category.setName(name);
                category.setEntityType(entityType);
                category.setImageUrl(imageUrl);
                category.setColor(color);

                return category;
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns one filter per saved pin of the map, sorted by name. Each filter carries the
     * category's icon and colour and the pin's own on/off state from mTypesFilterMap, keyed by
     * saved pin id as initializeSavedPins and createSavedPin store it.
     */
    public List<MapPinCategoryFilter> getSavedPins(Database db, long mapId) {
        final List<MapPinCategoryFilter> savedPins = new ArrayList<>();

        String query = "SELECT SavedPin.SavedPinId, SavedPin.Name, MapPinCategories.IconUrl, MapPinCategories.CategoryColor " +
                "FROM SavedPin " +
                "INNER JOIN MapPinCategories ON SavedPin.MapPinCategoryId = MapPinCategories.MapPinCategoryId " +
                "WHERE SavedPin.MapId = " + mapId + " " +
                "ORDER BY SavedPin.Name ASC";

        Cursor c = db.rawQuery(query);
        try {
            while (c.moveToNext()) {
                long savedPinId = c.getLong(0);
                String savedPinName = c.getString(1);
                String iconUrl = c.getString(2);
                String color = c.getString(3);

                MapPinCategoryFilter savedPin = new MapPinCategoryFilter();
                savedPin.setId(savedPinId);
                savedPin.setName(savedPinName);
                savedPin.setImageUrl(iconUrl);
                savedPin.setColor(color);
                savedPin.setEnabled(mTypesFilterMap.get(savedPinId));

                savedPins.add(savedPin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        return savedPins;
    }

    public HashMap<Long, Bitmap> getSelectedPinIconMap() {
        return mSelectedPinIconMap;
    }

    public LongSparseArray<Boolean> getTypesFilterMap() {
        return mTypesFilterMap;
    }

    /**
     * Loads every POI, stage and saved pin of the map as a marker, caches a normal and a selected
     * icon per category, and lists every marker key in mPinsOnMap as shown. The literal last
     * column of each union branch becomes the pin type and key prefix. UNION drops rows identical
     * in all ten columns, so a POI whose MapIds lists the map twice still yields one marker.
     * Errors in the first query fail the Completable; errors in the second are only printed.
     */
    public Completable initializeMap(Context c, Database db, long mapId) {
        return Completable.fromCallable(() -> {
            String query = "SELECT MapPinId, MapPinName, Lat, Long, MapPinCategories.IconUrl, MapPinCategories.CanGroup, MapPinCategories.CategoryColor, MapPinCategories.MapPinCategoryName, POI.MapPinCategoryId, 0 FROM POI " +
                    "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = POI.MapPinCategoryId, json_each(MapIds) WHERE json_each.value = " + mapId + " " +
                    "UNION " +
                    "SELECT StageId, StageName, Latitude, Longitude, MapPinCategories.IconUrl, MapPinCategories.CanGroup, MapPinCategories.CategoryColor, MapPinCategories.MapPinCategoryName, Stages.MapPinCategoryId, 1 FROM Stages " +
                    "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Stages.MapPinCategoryId, json_each(MapIds) WHERE json_each.value = " + mapId + " " +
                    "UNION " +
                    "SELECT SavedPinId, Name, Latitude, Longitude, MapPinCategories.IconUrl, MapPinCategories.CanGroup, MapPinCategories.CategoryColor, MapPinCategories.MapPinCategoryName, SavedPin.MapPinCategoryId, 2 FROM SavedPin " +
                    "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = SavedPin.MapPinCategoryId " +
                    "WHERE MapId = " + mapId;

            Cursor cursor = db.rawQuery(query);
            try {
                while (cursor.moveToNext()) {
                    long entityId = cursor.getLong(0);
                    String entityName = cursor.getString(1);
                    double latitude = cursor.getDouble(2);
                    double longitude = cursor.getDouble(3);
                    String pinIconUrl = cursor.getString(4);
                    boolean canGroup = (cursor.getInt(5) == 1);
                    String color = cursor.getString(6);
                    String mapPinCategoryName = cursor.getString(7);
                    long mapPinCategoryId = cursor.getLong(8);
                    int pinType = cursor.getInt(9);

                    Pin pin = new Pin();
                    pin.setEntityId(entityId);
                    pin.setName(entityName);
                    pin.setLatitude(latitude);
                    pin.setLongitude(longitude);
                    pin.setIconUrl(pinIconUrl);
                    pin.setCanGroup(canGroup);
                    pin.setColor(color);
                    pin.setMapPinCategoryName(mapPinCategoryName);
                    pin.setMapPinCategoryId(mapPinCategoryId);
                    pin.setType(pinType);

                    // Icons are per category, so all pins of a category share both bitmaps, and
                    // only the first row of each category triggers a download.
                    if (mPinIconMap.containsKey(mapPinCategoryId)) {
                        // Do nothing, icon is already stored
                    } else {
                        Bitmap bitmap = createPinIcon(c, pinIconUrl);
                        Bitmap finalBitmap = composePinBitmap(c, bitmap, color);
                        getPinIconMap().put(mapPinCategoryId, finalBitmap);
                        Bitmap finalSelectedBitmap = composeSelectedPinBitmap(c, bitmap, color);
                        getSelectedPinIconMap().put(mapPinCategoryId, finalSelectedBitmap);
                    }

                    getMarkerMap().put(pinType + "_" + entityId, pin);
                    // mPinsOnMap is a list, so calling initializeMap twice without resetData lists
                    // every key twice.
                    getPinsOnMap().add(pinType + "_" + entityId);
                }
            } finally {
                cursor.close();
            }

            // The saved-pin category icon is cached even when the map has no saved pins yet, so
            // pins added later by createSavedPin find an icon. If the map has no such category,
            // reading the empty cursor throws and the catch leaves that icon uncached.
            String pinQuery = "SELECT MapPinCategories.MapPinCategoryId, MapPinCategories.IconUrl, MapPinCategories.CategoryColor FROM MapPinCategories " +
                    "INNER JOIN Maps ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId " +
                    "WHERE MapId = " + mapId + " LIMIT 1";

            Cursor pins = db.rawQuery(pinQuery);
            try {
                pins.moveToFirst();

                long pinCategoryId = pins.getLong(0);
                String pinIconUrl = pins.getString(1);
                String pinCategoryColor = pins.getString(2);

                if (getPinIconMap().containsKey(pinCategoryId)) {
                    // Do nothing, icon is already stored
                } else {
                    Bitmap bitmap = createPinIcon(c, pinIconUrl);
                    Bitmap finalBitmap = composePinBitmap(c, bitmap, pinCategoryColor);
                    getPinIconMap().put(pinCategoryId, finalBitmap);
                    Bitmap finalSelectedBitmap = composeSelectedPinBitmap(c, bitmap, pinCategoryColor);
                    getSelectedPinIconMap().put(pinCategoryId, finalSelectedBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                pins.close();
            }

            // Completable.fromCallable ignores the returned value; the Completable completes
            // because the callable returns normally.
            return Completable.complete();
        });
    }

    /**
     * Switches on every category used by the map's POIs, by its stages or by its saved-pin
     * setting, and for each one enables every POI type through initializeMapPinTypes before
     * marking the category itself. A category reached only through stages or the saved-pin setting
     * gains no type entries, because types are looked up through POI.
     */
    public Completable initializeMapPinCategories(Database db, long mapId) {
        return Completable.fromCallable(() -> {
            String query = "SELECT DISTINCT MapPinCategories.MapPinCategoryId FROM POI INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = POI.MapPinCategoryId, " +
                    "json_each(MapIds) WHERE json_each.value = " + mapId + " UNION " +
                    "SELECT DISTINCT MapPinCategories.MapPinCategoryId FROM Stages INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Stages.MapPinCategoryId, " +
                    "json_each(MapIds) WHERE json_each.value = " + mapId + " UNION " +
                    "SELECT DISTINCT MapPinCategories.MapPinCategoryId FROM Maps " +
                    "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId WHERE MapId = " + mapId;

            Cursor cursor = db.rawQuery(query);

            try {
                while (cursor.moveToNext()) {
                    long mapPinCategoryId = cursor.getLong(0);

                    initializeMapPinTypes(db, mapId, mapPinCategoryId);

                    getCategoryFilterMap().put(mapPinCategoryId, true);
                }
            } finally {
                cursor.close();
            }

            return Completable.complete();
        });
    }

    /**
     * Loads the map's parking lots as type-4 markers and records each lot's status category in
     * mEntityCategoryMap. The status texts "Closed" and "Full" match ignoring case, and any other
     * text, such as "Open" or "Limited", counts as open. Unlike initializeMap, this does not add
     * parking keys to mPinsOnMap. All three status categories are switched on at the end.
     */
    public Completable initializeParkingMap(Context context, Database db, long mapId) {
        return Completable.fromCallable(() -> {
            String query = "SELECT ParkingId, ParkingName, Lat, Long, ParkingStatus, ParkingTypes.ParkingTypeColor, 4 FROM Parking " +
                    "INNER JOIN ParkingTypes ON Parking.ParkingTypeId = ParkingTypes.ParkingTypeId, json_each(MapIds) WHERE json_each.value = " + mapId;

            Cursor cursor = db.rawQuery(query);

            try {
                while(cursor.moveToNext()) {
                    long entityId = cursor.getLong(0);
                    String entityName = cursor.getString(1);
                    double latitude = cursor.getDouble(2);
                    double longitude = cursor.getDouble(3);
                    String status = cursor.getString(4);
                    long mapPinCategoryId;
                    String mapPinCategoryName;

                    if (status.equalsIgnoreCase("Closed")) {
                        mapPinCategoryId = STATUS_CLOSED;
                        mapPinCategoryName = context.getString(R.string.parking_closed);
                    } else if (status.equalsIgnoreCase("Full")) {
                        mapPinCategoryId = STATUS_FULL;
                        mapPinCategoryName = context.getString(R.string.parking_full);
                    } else {
                        mapPinCategoryId = STATUS_OPEN;
                        mapPinCategoryName = context.getString(R.string.parking_open);
                    }

                    String color = cursor.getString(5);
                    int pinType = cursor.getInt(6);

                    Pin pin = new Pin();
                    pin.setEntityId(entityId);
                    pin.setName(entityName);
                    pin.setLatitude(latitude);
                    pin.setLongitude(longitude);
                    pin.setCanGroup(false);
                    pin.setColor(color);
                    pin.setMapPinCategoryName(mapPinCategoryName);
                    // The entity id fills the category id, so each lot gets its own icon pair
                    // keyed by entity id, coloured by its parking type and drawn for its status.
                    pin.setMapPinCategoryId(entityId);
                    pin.setType(pinType);

                    // An icon already cached for this entity is kept, and resetData does not clear
                    // the caches. A later status change for the same lot is therefore not redrawn
                    // while this ViewModel lives.
                    if (mPinIconMap.containsKey(entityId)) {
                        // Do nothing, icon is already stored
                    } else {
                        Bitmap bitmap = createParkingPinIcon(context, pin, mapPinCategoryId, false);
                        getPinIconMap().put(entityId, bitmap);
                        Bitmap finalSelectedBitmap = createParkingPinIcon(context, pin, mapPinCategoryId, true);
                        getSelectedPinIconMap().put(entityId, finalSelectedBitmap);
                    }

                    getMarkerMap().put(pinType + "_" + entityId, pin);
                    mEntityCategoryMap.put(entityId, mapPinCategoryId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }

            // Preloads the saved-pin category icon, as initializeMap does.
            String pinQuery = "SELECT MapPinCategories.MapPinCategoryId, MapPinCategories.IconUrl, MapPinCategories.CategoryColor FROM MapPinCategories " +
                    "INNER JOIN Maps ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId " +
                    "WHERE MapId = " + mapId + " LIMIT 1";

            Cursor pins = db.rawQuery(pinQuery);
            try {
                pins.moveToFirst();

                long pinCategoryId = pins.getLong(0);
                String pinIconUrl = pins.getString(1);
                String pinCategoryColor = pins.getString(2);

                if (getPinIconMap().containsKey(pinCategoryId)) {
                    // Do nothing, icon is already stored
                } else {
                    Bitmap bitmap = createPinIcon(context, pinIconUrl);
                    Bitmap finalBitmap = composePinBitmap(context, bitmap, pinCategoryColor);
                    getPinIconMap().put(pinCategoryId, finalBitmap);
                    Bitmap finalSelectedBitmap = composeSelectedPinBitmap(context, bitmap, pinCategoryColor);
                    getSelectedPinIconMap().put(pinCategoryId, finalSelectedBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                pins.close();
            }

            // Set last, so these are true even if the queries above failed.
            mCategoryFilterMap.put(STATUS_OPEN, true);
            mCategoryFilterMap.put(STATUS_CLOSED, true);
            mCategoryFilterMap.put(STATUS_FULL, true);

            return Completable.complete();
        });
    }

    /**
     * Switches on each saved pin of the map in one category, keyed by saved pin id in
     * mTypesFilterMap. A categoryId of 0 is skipped without a query.
     */
    public Completable initializeSavedPins(Database db, long mapId, long categoryId) {
        return Completable.fromCallable(() -> {
            if (categoryId != 0) {
                String query = "SELECT SavedPin.SavedPinId FROM SavedPin WHERE MapId = " + mapId + " AND SavedPin.MapPinCategoryId = " + categoryId;
                Cursor cursor = db.rawQuery(query);

                try {
                    while(cursor.moveToNext()) {
                        long entityId = cursor.getLong(0);
                        mTypesFilterMap.put(entityId, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

            return Completable.complete();
        });
    }

    /**
     * Turns every friend pin off through updateFriendPin, which emits one delete per friend and
     * marks each filter disabled; mFriends itself is kept.
     */
    public void removeFriendsFromMap() {
        for (int i = 0; i < mFriends.size(); i++) {
            updateFriendPin(mFriends.valueAt(i).getId(), false);
        }
    }

    /**
     * Emits the saved pin for deletion and drops its key from mPinsOnMap. The database row, the
     * mMarkerMap entry and the filter state are left unchanged.
     */
    public void removeSavedPin(long entityId) {
        getDeletePinSubject().onNext(getMarkerMap().get("2_" + entityId));
        getPinsOnMap().remove("2_" + entityId);
    }

    /**
     * Clears markers, filter states, shown keys and friends. It leaves the icon caches and
     * mEntityCategoryMap in place, and the next initialize call fills the cleared maps again.
     */
    public void resetData() {
        mMarkerMap.clear();
        mCategoryFilterMap.clear();
        mTypesFilterMap.clear();
        mPinsOnMap.clear();
        mFriends.clear();
    }

    /**
     * Expects "Parkings" to be an array whose element 0 holds "Parking" and whose element 1 holds
     * "ParkingTypes". Any other shape throws a JSONException, and the Completable errors. Existing
     * rows with the same key are replaced, so the live status wins.
     */
    public Completable saveParkingData(String result) {
        // Each row is inserted on its own, so if an exception occurs in the ParkingTypes half, the
        // Parking rows were already inserted.
        return Completable.fromCallable(() -> {
            JSONObject jsonObj = new JSONObject(result);

            // Getting Parking JSON Array node
            JSONArray jsonParkings = jsonObj.getJSONArray("Parkings");
            // Getting first Parking node and converting it to a JSONArray
            JSONArray jsonParking = jsonParkings.getJSONObject(0).getJSONArray("Parking");

            // Writes to the active app's database from preferences, the same one
            // getFacebookFriends uses.
            Database appDB = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

            for (int i = 0; i < jsonParking.length(); i++) {
                // Iterating through each parking in the response
                JSONObject object = jsonParking.getJSONObject(i);

                // Parking parses its own JSON text, so each element is turned back into a string
                // for its constructor.
                Parking parking = new Parking(object.toString());
                appDB.insertWithOnConflict("Parking", parking.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            }

            // Getting ParkingTypes JSON Array node
            jsonParkings = jsonObj.getJSONArray("Parkings");

            // Getting second node and converting its ParkingTypes to a JSONArray
            JSONArray jsonParkingTypes = jsonParkings.getJSONObject(1).getJSONArray("ParkingTypes");

            // The same rules as the Parking loop apply: one insert per type, replacing any row
            // with the same key.
            for (int i = 0; i < jsonParkingTypes.length(); i++) {
                // Iterating through each parking type in the response
                JSONObject object = jsonParkingTypes.getJSONObject(i);

                ParkingTypes parkingTypes = new ParkingTypes(object.toString());
                appDB.insertWithOnConflict("ParkingTypes", parkingTypes.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            }

            return Completable.complete();
        });
    }

    /**
     * Emits the stored pin of each friend filter and marks its key as shown, one event per friend.
     * The key is built from the filter's entity type, which is 3 for friends, and its id, matching
     * the key createFriendFilter stores.
     */
    public void showFriendPins(List<MapPinCategoryFilter> friends) {
        for (MapPinCategoryFilter friend : friends) {
            String friendName = friend.getEntityType() + "_" + friend.getId();
            getAddPinSubject().onNext(getMarkerMap().get(friendName));
            getPinsOnMap().add(friendName);
        }
    }

    /**
     * Shows or hides every POI, stage and saved pin of one category on the map. Ids come from the
     * database, but the Pins are looked up in mMarkerMap, so a row that initializeMap never
     * registered puts null in the list. The category state is stored even when the query fails.
     */
    public void updateCategory(Database db, long categoryId, long mapId, boolean isChecked) {
        String query = "SELECT POI.MapPinId, 0 FROM POI, json_each(MapIds) " +
                "WHERE json_each.value = " + mapId + " AND POI.MapPinCategoryId = " + categoryId;
        query += " UNION " +
                "SELECT Stages.StageId, 1 FROM Stages, json_each(MapIds) " +
                "WHERE json_each.value = " + mapId + " AND Stages.MapPinCategoryId = " + categoryId;
        query += " UNION " +
                "SELECT SavedPin.SavedPinId, 2 FROM SavedPin " +
                "WHERE MapId = " + mapId + " AND SavedPin.MapPinCategoryId = " + categoryId;

        Cursor cursor = db.rawQuery(query);

        try {
            List<Pin> markersToAdd = new ArrayList<>();
            List<Pin> markersToDelete = new ArrayList<>();

            while (cursor.moveToNext()) {
                long entityId = cursor.getLong(0);
                int pinType = cursor.getInt(1);

                if (isChecked) {
                    markersToAdd.add(getMarkerMap().get(pinType + "_" + entityId));
                    getPinsOnMap().add(pinType + "_" + entityId);
                } else {
                    markersToDelete.add(getMarkerMap().get(pinType + "_" + entityId));
                    // ArrayList.remove with a String argument removes only the first equal key.
                    getPinsOnMap().remove(pinType + "_" + entityId);
                }
            }

            // Both lists are emitted on every call, so observers receive an empty list for the
            // unused direction.
            getAddPinListSubject().onNext(markersToAdd);
            getDeletePinListSubject().onNext(markersToDelete);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // Placed after the try block, so it runs even when the query threw.
        mCategoryFilterMap.put(categoryId, isChecked);
    }

    /**
     * Shows or hides one friend pin and stores the new state on its filter. entityId must be a key
     * of mFriends; otherwise get returns null and setEnabled throws.
     */
    public void updateFriendPin(long entityId, boolean isChecked) {
        if (isChecked) {
            getAddPinSubject().onNext(getMarkerMap().get("3_" + entityId));
            getPinsOnMap().add("3_" + entityId);
        } else {
            getDeletePinSubject().onNext(getMarkerMap().get("3_" + entityId));
            getPinsOnMap().remove("3_" + entityId);
        }

        mFriends.get(entityId).setEnabled(isChecked);
    }

    /**
     * Shows or hides every lot whose status maps to categoryId, one event per lot, then stores the
     * category state. mPinsOnMap is not changed for parking.
     */
    public void updateParkingCategory(long categoryId, boolean isChecked) {
        for (java.util.Map.Entry<Long, Long> entity : mEntityCategoryMap.entrySet()) {
            long entityId = entity.getKey();

            // getValue is unboxed for the comparison with the primitive categoryId, so the ids are
            // compared as numbers, not as references.
            if (entity.getValue() == categoryId) {
                if (isChecked) {
                    getAddPinSubject().onNext(getMarkerMap().get("4_" + entityId));
                } else {
                    getDeletePinSubject().onNext(getMarkerMap().get("4_" + entityId));
                }
            }
        }

        mCategoryFilterMap.put(categoryId, isChecked);
    }

    /**
     * Shows or hides one saved pin and stores its own state under its id in mTypesFilterMap.
     */
    public void updateSavedPins(long entityId, boolean isChecked) {
        if (isChecked) {
            getAddPinSubject().onNext(getMarkerMap().get("2_" + entityId));
            getPinsOnMap().add("2_" + entityId);
        } else {
            getDeletePinSubject().onNext(getMarkerMap().get("2_" + entityId));
            getPinsOnMap().remove("2_" + entityId);
        }

        mTypesFilterMap.put(entityId, isChecked);
    }

    /**
     * Shows or hides every POI of one type on the map as two batch events, then stores the type
     * state. Only POI rows are queried, so the literal pin type is always 0.
     */
    public void updateType(Database db, long typeId, long mapId, boolean isChecked) {
        String query = "SELECT POI.MapPinId, 0 FROM POI, json_each(MapIds) WHERE json_each.value = " + mapId + " AND POI.MapPinTypeId = " + typeId;

        Cursor pinIds = db.rawQuery(query);

        try {
            List<Pin> markersToAdd = new ArrayList<>();
            List<Pin> markersToDelete = new ArrayList<>();

            while (pinIds.moveToNext()) {
                long pinId = pinIds.getLong(0);
                int pinType = pinIds.getInt(1);

                if (isChecked) {
                    markersToAdd.add(getMarkerMap().get(pinType + "_" + pinId));
                    getPinsOnMap().add(pinType + "_" + pinId);
                } else {
                    markersToDelete.add(getMarkerMap().get(pinType + "_" + pinId));
                    getPinsOnMap().remove(pinType + "_" + pinId);
                }
            }

            getAddPinListSubject().onNext(markersToAdd);
            getDeletePinListSubject().onNext(markersToDelete);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pinIds.close();
        }

        mTypesFilterMap.put(typeId, isChecked);
    }

    /**
     * Loads only the map's saved pins as type-2 markers, caches their category icons and switches
     * each pin on. Unlike initializeMap, it does not list the pins in mPinsOnMap, and a query
     * error fails the Completable.
     */
    public Completable initializeSavedPins(Context c, Database db, long mapId) {
        return Completable.fromCallable(() -> {
            String query = "SELECT SavedPinId, Name, Latitude, Longitude, MapPinCategories.IconUrl, MapPinCategories.CanGroup, MapPinCategories.CategoryColor, MapPinCategories.MapPinCategoryName, SavedPin.MapPinCategoryId, 2 FROM SavedPin " +
                    "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = SavedPin.MapPinCategoryId " +
                    "WHERE MapId = " + mapId;

            Cursor cursor = db.rawQuery(query);

            try {
                while (cursor.moveToNext()) {
                    long entityId = cursor.getLong(0);
                    String entityName = cursor.getString(1);
                    double latitude = cursor.getDouble(2);
                    double longitude = cursor.getDouble(3);
                    String pinIconUrl = cursor.getString(4);
                    boolean canGroup = (cursor.getInt(5) == 1);
                    String color = cursor.getString(6);
                    String mapPinCategoryName = cursor.getString(7);
                    long mapPinCategoryId = cursor.getLong(8);
                    int pinType = cursor.getInt(9);

                    Pin pin = new Pin();
                    pin.setEntityId(entityId);
                    pin.setName(entityName);
                    pin.setLatitude(latitude);
                    pin.setLongitude(longitude);
                    pin.setIconUrl(pinIconUrl);
                    pin.setCanGroup(canGroup);
                    pin.setColor(color);
                    pin.setMapPinCategoryName(mapPinCategoryName);
                    pin.setMapPinCategoryId(mapPinCategoryId);
                    pin.setType(pinType);

                    if (mPinIconMap.containsKey(mapPinCategoryId)) {
                        // Do nothing, icon is already stored
                    } else {
                        Bitmap bitmap = createPinIcon(c, pinIconUrl);
                        Bitmap finalBitmap = composePinBitmap(c, bitmap, color);
                        mPinIconMap.put(mapPinCategoryId, finalBitmap);
                        Bitmap finalSelectedBitmap = composeSelectedPinBitmap(c, bitmap, color);
                        mSelectedPinIconMap.put(mapPinCategoryId, finalSelectedBitmap);
                    }

                    mTypesFilterMap.put(entityId, true);

                    mMarkerMap.put(pinType + "_" + entityId, pin);
                }
            } finally {
                cursor.close();
            }

            return Completable.complete();
        });
    }

    /**
     * Lists the map's categories for the filter screen, each tagged with the entity type of its
     * source: 0 for POI, 1 for stages and 2 for the saved-pin category. Wrapping the union in an
     * outer SELECT lets one ORDER BY SortOrder sort it as a whole. A category used by both POIs
     * and stages appears twice, because its rows differ in that column.
     */
    public List<MapPinCategoryFilter> getMapPinCategories(Database db, long mapId) {
        final List<MapPinCategoryFilter> categories = new ArrayList<>();

        String query = "SELECT * FROM (" +
            "SELECT DISTINCT MapPinCategories.MapPinCategoryId, MapPinCategories.MapPinCategoryName, 0, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinCategories.SortOrder FROM POI " +
            "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = POI.MapPinCategoryId, " +
            "json_each(MapIds) WHERE json_each.value = " + mapId + " " +
            "UNION " +
            "SELECT DISTINCT MapPinCategories.MapPinCategoryId, MapPinCategories.MapPinCategoryName, 1, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinCategories.SortOrder FROM Stages " +
            "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Stages.MapPinCategoryId, " +
            "json_each(MapIds) WHERE json_each.value = " + mapId + " " +
            "UNION " +
            "SELECT DISTINCT MapPinCategories.MapPinCategoryId, MapPinCategories.MapPinCategoryName, 2, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinCategories.SortOrder FROM Maps " +
            "INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId WHERE MapId = " + mapId + ") " +
            "ORDER BY SortOrder ASC";

        Cursor c = db.rawQuery(query);
        try {
            while (c.moveToNext()) {
                long mapPinCategoryId = c.getLong(0);
                String mapPinCategoryName = c.getString(1);
                int entityType = c.getInt(2);
                String iconUrl = c.getString(3);
                String categoryColor = c.getString(4);

                MapPinCategoryFilter category = new MapPinCategoryFilter();
                category.setId(mapPinCategoryId);
                category.setName(mapPinCategoryName);
                category.setEntityType(entityType);
                category.setImageUrl(iconUrl);
                // LongSparseArray.get returns null until initializeMapPinCategories has stored
                // this category.
                category.setEnabled(mCategoryFilterMap.get(mapPinCategoryId));
                category.setColor(categoryColor);

                categories.add(category);
            }
        } finally {
            c.close();
        }

        return categories;
    }

}
