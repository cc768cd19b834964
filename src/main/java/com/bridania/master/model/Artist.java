/*
 * Maps one artist record between an Artists table row, a JSON object and an Android Parcel, and
 * serves it to the profile and discover screens. The nested loader registers JSON parsers by key,
 * builds instances from cursors, supplies the table's create statement and runs the discover
 * queries. Those queries hand their cursor to loadArtistsFromCursor, which closes it. Like state
 * lives in the IsLiked, IsDirty and LikedTime columns: toggleLike and clearDirty write it straight
 * back to the app database by ArtistId, and getLikes adjusts the stored count using the ArtistLike
 * record. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/*
 * Model for a row of the 'Artists' table.
 */
public class Artist extends Model implements ProfileModel, DiscoverModel, Parcelable, FestModel {
    /**
     * Names of keys shared by the table, the loader's parser map and the JSON constructor; where a
     * constant's text differs from the column, as with TwitterName against Twitter, loadModel
     * reads the column by its literal name instead.
     */
    public static final String ARTIST_ID = "ArtistId";
    public static final String ARTIST_NAME = "ArtistName";
    public static final String ARTIST_TITLE = "ArtistTitle";
    public static final String ARTIST_LIKES = "Likes";
    public static final String ARTIST_BIO = "ArtistBio";
    public static final String TWITTER_NAME = "TwitterName";
    public static final String SOUNDCLOUD = "SoundCloud";
    public static final String SPOTIFY_TRACK_URI = "SpotifyTrackUri";
    public static final String VIDEO_URL = "VideoUrl";
    public static final String WEBSITE_URL = "WebsiteUrl";
    public static final String LISTVIEW_IMAGE_URL = "ListViewImageUrl";
    public static final String SMALL_IMAGE_URL = "SmallImageUrl";
    public static final String BIG_IMAGE_URL = "BigImageUrl";
    public static final String IS_LINEUP_ARTIST = "IsLineupArtist";
    public static final String IS_MULTI_ARTIST = "IsMultiArtist";
    public static final String FACEBOOK_URL = "FacebookUrl";
    public static final String INSTAGRAM_URL = "InstagramUrl";
    public static final String IS_FEATURED = "IsFeaturedArtist";
    public static final String FEATURED_SORT_ORDER = "FeaturedSortOrder";
    public static final String CATEGORY_IDS = "CategoryIds";

    public final static String KEY_INSTAGRAM_URL = "InstagramUrl";
    public final static String KEY_SPOTIFY_URL = "SpotifyTrackUri";

    public static final String TAG = Artist.class.getSimpleName();
    /**
     * One shared loader; getTableName and the static loadArtistsFromCursor both go through it.
     */
    public static final ArtistLoader LOADER = new ArtistLoader();

    public EventType eventType;

    public long mId;

    public String mName;
    public String mTitle;
    public String mCompany;
    public long mLikes;
    /**
     * mIsDirty marks a local like change that mLikes does not yet include; toggleLike flips it and
     * clearDirty resets it.
     */
    public boolean mIsLiked, mIsDirty;
    public long mLikedTime;
    public String mBio;
    public String mShoutOut;
    public String mTwitter;
    public String mSoundCloud;
    public String mSpotify;
    public String mVideo;
    public String mWebsite;
    /**
     * Several sizes of the artist's picture. Discover screens use mBigImage, and most loader
     * queries skip rows where it is null.
     */
    public String mOriginalImage, mMasterImage, mListViewImage, mSmallImage,
            mBigImage;
    public boolean mIsLineup, mIsMulti;
    public String mFacebook;
    public String mInstagram;
    public boolean mIsFeatured;
    public long mFeaturedSortOrder;
    public String mCategoryIds;

    /**
     * Yields an empty instance that ArtistLoader.loadModel fills field by field from a cursor row.
     */
    private Artist() {

    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return "performer";
    }

    /**
     * Strips at most one leading space: " Name" becomes "Name", while "  Name" becomes " Name".
     * mName must be non-null here.
     */
    public String getName() {
        if (mName.startsWith(" ")) {
            return mName.substring(1);
        } else {
            return mName;
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCompany() {
        return mCompany;
    }

    /**
     * Reads like state from a fresh ArtistLike for this id rather than from mIsLiked or mIsDirty.
     * With mLikes 10, a dirty liked record gives 11, a dirty unliked one gives 9, and a clean
     * record gives 10. The server count is only shifted while the change is unsynced.
     */
    public long getLikes() {
        ArtistLike artistLike = new ArtistLike(mId);
        long total = mLikes;
        boolean isDirty = artistLike.isDirty();
        boolean isLiked = artistLike.isLiked();
        if (isDirty && isLiked) {
            total++;
        } else if (isDirty && !isLiked) {
            total--;
        }
        return total;
    }

    public boolean isLiked() {
        return mIsLiked;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    public long getLikedTime() {
        return mLikedTime;
    }

    public String getBio() {
        return mBio;
    }

    public String getShoutOut() {
        return mShoutOut;
    }

    public String getTwitter() {
        return mTwitter;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so each has-check below is false in either
     * case.
     */
    public boolean hasTwitter() {
        return !TextUtils.isEmpty(mTwitter);
    }

    public boolean hasSoundcloud() {
        return !TextUtils.isEmpty(mSoundCloud);
    }

    public boolean hasVideo() {
        return !TextUtils.isEmpty(mVideo);
    }

    public String getVideo() {
        return mVideo;
    }

    /**
     * Also requires the "spotify:" URI scheme, so a web link stored in this field reports false,
     * even though getSpotify still returns it.
     */
    public boolean hasSpotify() {
        return !TextUtils.isEmpty(mSpotify) && mSpotify.startsWith("spotify:");
    }

    public String getSpotify() {
        return mSpotify;
    }

    public String getInstagram() {
        return mInstagram;
    }

    public boolean hasInstagram() {
        return !TextUtils.isEmpty(mInstagram);
    }

    /**
     * Same test as TextUtils.isEmpty, written out: false for null or "".
     */
    public boolean hasWebsite() {
        return mWebsite != null && mWebsite.length() > 0;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public boolean isFeatured() {
        return mIsFeatured;
    }

    public long getFeaturedSortOrder() {
        return mFeaturedSortOrder;
    }

    public String getOriginalImageUrl() {
        return mOriginalImage;
    }

    public boolean isLineup() {
        return mIsLineup;
    }

    public boolean isMultiArtist() {
        return mIsMulti;
    }

    public String getMasterImageUrl() {
        return mMasterImage;
    }

    public String getListViewImageUrl() {
        return mListViewImage;
    }

    public String getSmallImageUrl() {
        return mSmallImage;
    }

    public String getBigImageUrl() {
        return mBigImage;
    }

    public boolean hasFacebook() {
        return !TextUtils.isEmpty(mFacebook);
    }

    public String getFacebook() {
        return mFacebook;
    }

    public String getCategoryIds() {
        return mCategoryIds;
    }

    public String getTableName() {
        return LOADER.getTableName();
    }

    /**
     * Gives the model core the table schema, the JSON field parsers and the row-to-object mapping
     * for artists, plus the list queries used by discover screens.
     */
    public static class ArtistLoader extends ModelLoader {

        @Override
        public Model loadModel(Cursor cursor) {
            // Columns missing from the cursor are handled by the base class read helpers. This
            // method only maps each column to its field.
            final Artist artist = new Artist();

            artist.mId = this.readLong(cursor, ARTIST_ID);
            artist.mName = this.readString(cursor, ARTIST_NAME);
            artist.mTitle = this.readString(cursor, ARTIST_TITLE);
            // ArtistCompany, ShoutOut and the like-state columns have no public constant, so they
            // are named literally here and in the create statement.
            artist.mCompany = this.readString(cursor, "ArtistCompany");
            artist.mLikes = this.readLong(cursor, ARTIST_LIKES);
            artist.mIsLiked = this.readBoolean(cursor, "IsLiked");
            artist.mIsDirty = this.readBoolean(cursor, "IsDirty");
            artist.mLikedTime = this.readLong(cursor, "LikedTime");
            artist.mIsFeatured = this.readBoolean(cursor, "IsFeatured");
            artist.mFeaturedSortOrder = this.readLong(cursor,
                    FEATURED_SORT_ORDER);
            artist.mBio = this.readString(cursor, ARTIST_BIO);
            artist.mShoutOut = this.readString(cursor, "ShoutOut");
            artist.mTwitter = this.readString(cursor, "Twitter");
            artist.mVideo = this.readString(cursor, "Video");
            // Keeps only the text after the last '/', so "a/b/name" is stored as "name". A value
            // with no slash, or a null column, leaves mSoundCloud null.
            String soundcloud = this.readString(cursor, SOUNDCLOUD);
            if (soundcloud != null) {
                int soundcloudIndex = soundcloud.lastIndexOf('/');
                if (soundcloudIndex >= 0) {
                    artist.mSoundCloud = soundcloud.substring(soundcloudIndex+1);
                }
            }
            artist.mSpotify = this.readString(cursor, SPOTIFY_TRACK_URI);
            artist.mInstagram = this.readString(cursor, INSTAGRAM_URL);
            artist.mWebsite = this.readString(cursor, "Website");
            artist.mOriginalImage = this.readString(cursor, "OriginalImage");
            artist.mMasterImage = this.readString(cursor, "MasterImage");
            artist.mListViewImage = this.readString(cursor, "ListViewImage");
            artist.mSmallImage = this.readString(cursor, "SmallImage");
            artist.mBigImage = this.readString(cursor, "BigImage");
            artist.mIsLineup = this.readBoolean(cursor, "IsLineup");
            artist.mIsMulti = this.readBoolean(cursor, "IsMultiArtist");
            artist.mFacebook = this.readString(cursor, "Facebook");
            artist.mCategoryIds = this.readString(cursor, "CategoryIds");

            return artist;
        }

        /**
         * Resolves an id through the model core and keeps only lineup artists. Any exception from
         * the request, from the cast or from a null result hitting isLineup is caught and turned
         * into null, so callers only need to check for null.
         */
        private Artist getArtistFromId(final long id) {
            try {
                Artist artist = (Artist) ModelCore.getCore().requestModel(
                        this.getModelType(), id);
                if (artist.isLineup()) {
                    return artist;
                }
                return null;
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Registers one parser per key. CategoryIds is parsed as an array of longs, although the
         * table stores it in a TEXT column that the categorized queries read with json_each.
         */
        private ArtistLoader() {
            this.putParserHelper(ARTIST_ID, new JsonLongParser(ARTIST_ID));
            this.putParserHelper(ARTIST_NAME, new JsonStringParser(ARTIST_NAME));
            this.putParserHelper(ARTIST_TITLE, new JsonStringParser(
                    ARTIST_TITLE));
            this.putParserHelper(ARTIST_LIKES, new JsonLongParser(ARTIST_LIKES));
            this.putParserHelper(ARTIST_BIO, new JsonStringParser(ARTIST_BIO));
            this.putParserHelper(TWITTER_NAME, new JsonStringParser(
                    "Twitter"));
            this.putParserHelper(VIDEO_URL, new JsonStringParser("Video"));
            this.putParserHelper(SOUNDCLOUD, new JsonStringParser(SOUNDCLOUD));
            this.putParserHelper(SPOTIFY_TRACK_URI, new JsonStringParser(
                    SPOTIFY_TRACK_URI));
            this.putParserHelper(INSTAGRAM_URL, new JsonStringParser(
                    "InstagramUrl"));
            this.putParserHelper(WEBSITE_URL, new JsonStringParser("Website"));
            this.putParserHelper(LISTVIEW_IMAGE_URL, new JsonStringParser(
                    "ListViewImage"));
            this.putParserHelper(SMALL_IMAGE_URL, new JsonStringParser(
                    "SmallImage"));
            this.putParserHelper(BIG_IMAGE_URL, new JsonStringParser("BigImage"));
            this.putParserHelper(IS_LINEUP_ARTIST, new JsonBooleanParser(
                    "IsLineup"));
            this.putParserHelper(IS_MULTI_ARTIST, new JsonBooleanParser(
                    "IsMultiArtist"));
            this.putParserHelper(FACEBOOK_URL, new JsonStringParser("Facebook"));
            this.putParserHelper(IS_FEATURED, new JsonBooleanParser(
                    "IsFeatured"));
            this.putParserHelper(FEATURED_SORT_ORDER, new JsonLongParser(
                    "FeaturedSortOrder"));
            this.putParserHelper(CATEGORY_IDS, new JsonLongArrayParser("CategoryIds"));
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The loader handles the Artists sub-package of incoming data.
            return Arrays.asList("Artists");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.ARTIST;
        }

        @Override
        public String getTableName() {
            return "Artists";
        }

        @Override
        public String getIdColumnName() {
            // ArtistId is the INTEGER PRIMARY KEY, so it is also the rowid that clearDirty and
            // toggleLike target.
            return ARTIST_ID;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getSqlCreateString() {
            // CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so a column added
            // here does not appear on devices that already have the table. IsRemoved,
            // TimelineArtistId and TimelineLineupId are created but not read by loadModel.
            return "CREATE TABLE IF NOT EXISTS Artists(" + ARTIST_ID
                    + " INTEGER PRIMARY KEY," + ARTIST_NAME + " TEXT,"
                    + ARTIST_TITLE + " TEXT,ArtistCompany TEXT,"
                    + ARTIST_LIKES
                    + " INTEGER,IsLiked INTEGER,IsDirty INTEGER,LikedTime INTEGER,IsFeatured BOOLEAN,FeaturedSortOrder INTEGER,ArtistBio TEXT,ShoutOut TEXT,Twitter TEXT,SoundCloud TEXT,SpotifyTrackUri TEXT,InstagramUrl TEXT,IsRemoved INTEGER,Video TEXT,Website TEXT,OriginalImage TEXT,MasterImage TEXT,ListViewImage TEXT,SmallImage TEXT,BigImage TEXT,TimelineArtistId INTEGER,TimelineLineupId INTEGER,IsLineup INTEGER,IsMultiArtist INTEGER,Facebook TEXT,CategoryIds TEXT)";
        }

        /**
         * A null cursor yields an empty list. The finally block closes the cursor even if
         * loadModel throws, so the caller hands over ownership and must not reuse the cursor.
         */
        public static List<Artist> loadArtistsFromCursor(final Cursor cursor) {
            List<Artist> artistList = new ArrayList<Artist>();
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final Artist artistModel = (Artist) LOADER
                                .loadModel(cursor);
                        if (artistModel != null) {
                            artistList.add(artistModel);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return artistList;
        }

        /**
         * Takes every Events row with the given type and resolves each ArtistId through
         * getArtistFromId. It keeps an artist only if it is on the lineup, has a non-empty big
         * image and is featured. With no GROUP BY, an artist with several matching events is added
         * once per event.
         */
        public List<Artist> loadArtistsFromEventType(long eventTypeId) {
            List<Artist> artistList = new ArrayList<Artist>();
            final String sql = "SELECT ArtistId FROM Events WHERE EventTypeId = ";

            Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                    sql + String.valueOf(eventTypeId));
            try {
                if (cursor != null) {
                    // Looked up once before the loop; getLong on each row then uses the same
                    // index.
                    int artistIdIndex = cursor.getColumnIndex("ArtistId");
                    while (cursor.moveToNext()) {
                        long artistId = cursor.getLong(artistIdIndex);
                        Artist artist = getArtistFromId(artistId);
                        if (artist != null && artist.getBigImageUrl() != null && !artist.getBigImageUrl().isEmpty() &&
                                artist.isFeatured()) {
                            artistList.add(artist);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return artistList;
        }

        /**
         * GROUP BY gives one row per artist, ordered by the stored Likes column and then by name.
         * The order therefore ignores the unsynced adjustment getLikes applies, and ties such as
         * two artists on 5 likes come out alphabetically.
         */
        public List<Artist> loadMostLikedFromEventType(long eventTypeId) {
            List<Artist> artistList = new ArrayList<Artist>();
            final String sql = "SELECT Events.ArtistId FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId WHERE Events.EventTypeId = ";

            Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                    sql + String.valueOf(eventTypeId)
                            + " GROUP BY Events.ArtistId ORDER BY Artists.Likes DESC, Artists.ArtistName ASC");
            try {
                if (cursor != null) {
                    int artistIdIndex = cursor.getColumnIndex("ArtistId");
                    while (cursor.moveToNext()) {
                        long artistId = cursor.getLong(artistIdIndex);
                        Artist artist = getArtistFromId(artistId);
                        // Unlike loadArtistsFromEventType, featured status is not required here;
                        // lineup membership is still enforced by getArtistFromId.
                        if (artist != null && artist.getBigImageUrl() != null && !artist.getBigImageUrl().isEmpty()) {
                            artistList.add(artist);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return artistList;
        }

        public List<Artist> loadDiscoverFeaturedArtists(String limit) {
            // limit is appended as raw SQL text, so "10" produces "... LIMIT 10". It must be a
            // valid LIMIT expression or the query fails.
            String sqlLimit = " LIMIT " + limit;

            final Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                    "SELECT * FROM Artists WHERE IsFeatured=1 AND BigImage NOT NULL ORDER BY FeaturedSortOrder ASC"
                            + sqlLimit);

            return loadArtistsFromCursor(cursor);
        }

        /**
         * categoryIds is pasted into an IN (...) list, so it must be comma-separated literals such
         * as "3,7". json_each expands each event's CategoryIds JSON array into one row per
         * element, and DISTINCT collapses an artist that matches through several events or
         * categories.
         */
        public List<Artist> loadDiscoverFeaturedArtistsCategorized(String limit, String categoryIds) {
            String sqlLimit = " LIMIT " + limit;

            final Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                    "SELECT DISTINCT Artists.* FROM Artists INNER JOIN EventArtists ON EventArtists.ArtistId = Artists.ArtistId INNER JOIN Events ON Events.EventId = EventArtists.EventId, json_each(Events.CategoryIds) WHERE json_each.value IN (" + categoryIds + ") AND Artists.IsFeatured=1 AND BigImage NOT NULL ORDER BY FeaturedSortOrder ASC"
                    + sqlLimit);

            return loadArtistsFromCursor(cursor);
        }

        /**
         * Lineup artists with a big image, alphabetical, with no featured filter.
         */
        public List<Artist> loadAllDiscoverArtists(String limit) {
            String sqlLimit = " LIMIT " + limit;

            final Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                    "SELECT * FROM Artists WHERE BigImage NOT NULL AND IsLineup=1 ORDER BY ArtistName ASC" + sqlLimit);

            return loadArtistsFromCursor(cursor);
        }

        /**
         * The same filter and order as loadAllDiscoverArtists, limited to artists with an event in
         * any of the given categories. categoryIds is pasted into the IN list.
         */
        public List<Artist> loadAllDiscoverArtistsCategorized(String limit, String categoryIds) {
            String sqlLimit = " LIMIT " + limit;

            final Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                    "SELECT DISTINCT Artists.* FROM Artists INNER JOIN Events ON Events.ArtistId = Artists.ArtistId, json_each(Events.CategoryIds) WHERE json_each.value IN (" + categoryIds + ") AND BigImage NOT NULL AND IsLineup=1 ORDER BY ArtistName ASC"
                            + sqlLimit);

            return loadArtistsFromCursor(cursor);
        }

        /**
         * Sorted on the stored Likes column with name as the tie-breaker, so the order matches
         * loadMostLikedFromEventType without its event-type restriction.
         */
        public List<Artist> loadDiscoverMostLiked(String limit) {
            String sqlLimit = " LIMIT " + limit;

            final Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                    "SELECT * FROM Artists WHERE BigImage NOT NULL AND IsLineup=1 ORDER BY Likes DESC, ArtistName ASC"
                            + sqlLimit);

            return loadArtistsFromCursor(cursor);
        }

        /**
         * The category-filtered form of loadDiscoverMostLiked. DISTINCT keeps each artist once
         * even when several of its events match.
         */
        public List<Artist> loadDiscoverMostLikedCategorized(String limit, String categoryIds) {
            String sqlLimit = " LIMIT " + limit;

            final Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                    "SELECT DISTINCT Artists.* FROM Artists INNER JOIN Events ON Events.ArtistId = Artists.ArtistId, json_each(Events.CategoryIds) WHERE json_each.value IN (" + categoryIds + ") AND BigImage NOT NULL AND IsLineup=1 ORDER BY Likes DESC, ArtistName ASC"
                            + sqlLimit);

            return loadArtistsFromCursor(cursor);
        }

    }

    @Override
    public String getDiscoverTitle() {
        // Uses getName, so the discover title has the leading space stripped as well.
        return this.getName();
    }

    @Override
    public String getDiscoverImageUrl() {
        return this.getBigImageUrl();
    }

    @Override
    public String getAddress() {
        // Artists have no address for the profile screen, so null is returned.
        return null;
    }

    @Override
    public String getAbout() {
        return mBio;
    }

    @Override
    public String getSoundcloud() {
        return mSoundCloud;
    }

    /**
     * Android uses this creator to rebuild artists passed between components; each one goes
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as ints 1 or 0, and the sequence must match the Parcel constructor
     * exactly, or every later field is read as the wrong one. eventType is not written, so it is
     * null after unparceling.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeString(mName);
        out.writeString(mTitle);
        out.writeString(mCompany);
        out.writeLong(mLikes);
        out.writeInt(mIsLiked ? 1 : 0);
        out.writeInt(mIsDirty ? 1 : 0);
        out.writeLong(mLikedTime);
        out.writeString(mBio);
        out.writeString(mShoutOut);
        out.writeString(mTwitter);
        out.writeString(mSoundCloud);
        out.writeString(mSpotify);
        out.writeString(mInstagram);
        out.writeString(mVideo);
        out.writeString(mWebsite);
        out.writeString(mOriginalImage);
        out.writeString(mMasterImage);
        out.writeString(mListViewImage);
        out.writeString(mSmallImage);
        out.writeString(mBigImage);
        out.writeInt(mIsLineup ? 1 : 0);
        out.writeInt(mIsMulti ? 1 : 0);
        out.writeString(mFacebook);
        out.writeInt(mIsFeatured ? 1 : 0);
        out.writeLong(mFeaturedSortOrder);
        out.writeString(mCategoryIds);
    }

    /**
     * Fills the caller's ContentValues and returns that same object, so the result can be chained
     * into an insert or update. Booleans go in as Boolean values, while toggleLike writes them as
     * 1 or 0 ints.
     */
    public ContentValues getContentValues(ContentValues values) {
        values.put(ARTIST_ID, mId);
        values.put(ARTIST_NAME, mName);
        values.put(ARTIST_TITLE, mTitle);
        values.put(ARTIST_LIKES, mLikes);
        values.put("IsLiked", mIsLiked);
        values.put("IsDirty", mIsDirty);
        values.put("LikedTime", mLikedTime);
        values.put("IsFeatured", mIsFeatured);
        values.put(FEATURED_SORT_ORDER, mFeaturedSortOrder);
        values.put(ARTIST_BIO, mBio);
        values.put("ShoutOut", mShoutOut);
        values.put("Twitter", mTwitter);
        values.put(SOUNDCLOUD, mSoundCloud);
        values.put(SPOTIFY_TRACK_URI, mSpotify);
        values.put(INSTAGRAM_URL, mInstagram);
        values.put("Video", mVideo);
        values.put("Website", mWebsite);
        values.put("OriginalImage", mOriginalImage);
        values.put("MasterImage", mMasterImage);
        values.put("ListViewImage", mListViewImage);
        values.put("SmallImage", mSmallImage);
        values.put("BigImage", mBigImage);
        values.put("IsLineup", mIsLineup);
        values.put("IsMultiArtist", mIsMulti);
        values.put("Facebook", mFacebook);
        values.put(CATEGORY_IDS, mCategoryIds);
        return values;
    }

    /**
     * Updates the in-memory flag and the row together, so a later loadModel also sees it clean.
     * For mId 42 the where clause is "ArtistId=42".
     */
    public void clearDirty() {
        mIsDirty = false;
        ContentValues values = new ContentValues();
        values.put("IsDirty", 0);
        String sql = new StringBuilder(ARTIST_ID).append("=")
                .append(Long.valueOf(mId)).toString();
        DatabaseFactory.getAppDatabase().update(
                "Artists",
                values, sql);
    }

    @Override
    public ModelType getModelType() {
        return Model.ModelType.ARTIST;
    }

    @Override
    public String getModelName() {
        return "artist";
    }

    public Artist(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mTitle = in.readString();
        mCompany = in.readString();
        mLikes = in.readLong();
        mIsLiked = in.readInt() == 1 ? true : false;
        mIsDirty = in.readInt() == 1 ? true : false;
        mLikedTime = in.readLong();
        mBio = in.readString();
        mShoutOut = in.readString();
        mTwitter = in.readString();
        mSoundCloud = in.readString();
        mSpotify = in.readString();
        mInstagram = in.readString();
        mVideo = in.readString();
        mWebsite = in.readString();
        mOriginalImage = in.readString();
        mMasterImage = in.readString();
        mListViewImage = in.readString();
        mSmallImage = in.readString();
        mBigImage = in.readString();
        mIsLineup = in.readInt() == 1 ? true : false;
        mIsMulti = in.readInt() == 1 ? true : false;
        mFacebook = in.readString();
        mIsFeatured = in.readInt() == 1 ? true : false;
        mFeaturedSortOrder = in.readLong();
        mCategoryIds = in.readString();
    }

    /**
     * Flips liked and dirty together, so liking then unliking before a sync returns both flags to
     * their starting values and leaves the row clean. LikedTime is Unix seconds; milliseconds
     * 1700000000123 become 1700000000.
     */
    public void toggleLike() {
        mIsLiked = !mIsLiked;
        mIsDirty = !mIsDirty;
        mLikedTime = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put("IsLiked", mIsLiked ? 1 : 0);
        values.put("IsDirty", mIsDirty ? 1 : 0);
        values.put("LikedTime", mLikedTime);
        // The id is a long, so the where clause is built by appending it directly rather than
        // through selection arguments.
        String sql = new StringBuilder(ARTIST_ID).append("=")
                .append(Long.valueOf(mId)).toString();
        DatabaseFactory.getAppDatabase().update(
                "Artists",
                values, sql);
    }

    /**
     * Sets liked to the given value but still flips dirty, so dirty changes even when isLiked
     * equals the current value. The timestamp and update then follow as in toggleLike().
     */
    public void toggleLike(boolean isLiked) {
        mIsLiked = isLiked;
        mIsDirty = !mIsDirty;
        mLikedTime = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put("IsLiked", mIsLiked ? 1 : 0);
        values.put("IsDirty", mIsDirty ? 1 : 0);
        values.put("LikedTime", mLikedTime);
        String sql = new StringBuilder(ARTIST_ID).append("=")
                .append(Long.valueOf(mId)).toString();
        DatabaseFactory.getAppDatabase().update(
                "Artists",
                values, sql);
    }

    /**
     * Checks this artist's event ids from the app database against the scheduled event ids in the
     * user database. It stops at the first match, and an artist with no events is never scheduled.
     * List.contains is a linear scan, so the work grows with events times scheduled entries.
     */
    public boolean isScheduled() {
        Database appDatabase = DatabaseFactory.getAppDatabase();
        Database userDatabase = DatabaseFactory.getUserDatabase();
        List<Long> eventIds = ModelQueries.getArtistEvents(appDatabase, this.mId);
        List<Long> scheduledEvents = ScheduledEvent
                .getScheduledEvents(userDatabase);
        boolean isScheduled = false;

        for (Long eventId : eventIds) {
            if (scheduledEvents.contains(eventId)) {
                isScheduled = true;
                break;
            }
        }

        return isScheduled;
    }

    /**
     * Builds an artist from its JSON representation. Parse errors are printed
     * and leave the remaining fields unset.
     */
    public Artist(String id) {
        // The argument is JSON text, not a bare id. Keys are read in this order, so a missing
        // "Likes" key keeps the id, title and name already read, while mLikes, mBio and every
        // later field keep their defaults. ArtistCompany, ShoutOut and the original and master
        // images are never read here.
        try {
            JSONObject artistObject = new JSONObject(id);
            this.mId = artistObject.getLong(ARTIST_ID);
            this.mTitle = artistObject.getString(ARTIST_TITLE);
            this.mName = artistObject.getString(ARTIST_NAME);
            this.mLikes = artistObject.getLong(ARTIST_LIKES);
            this.mBio = artistObject.getString(ARTIST_BIO);
            this.mTwitter = artistObject.getString(TWITTER_NAME);
            this.mSoundCloud = artistObject.getString(SOUNDCLOUD);
            this.mSpotify = artistObject.getString(SPOTIFY_TRACK_URI);
            this.mVideo = artistObject.getString(VIDEO_URL);
            this.mWebsite = artistObject.getString(WEBSITE_URL);
            this.mListViewImage = artistObject.getString(LISTVIEW_IMAGE_URL);
            this.mSmallImage = artistObject.getString(SMALL_IMAGE_URL);
            this.mBigImage = artistObject.getString(BIG_IMAGE_URL);
            this.mIsLineup = artistObject.getBoolean(IS_LINEUP_ARTIST);
            this.mIsMulti = artistObject.getBoolean(IS_MULTI_ARTIST);
            this.mFacebook = artistObject.getString(FACEBOOK_URL);
            this.mInstagram = artistObject.getString(INSTAGRAM_URL);
            this.mIsFeatured = artistObject.getBoolean(IS_FEATURED);
            this.mFeaturedSortOrder = artistObject.getLong(FEATURED_SORT_ORDER);
            // getString may throw for a JSON array under CategoryIds, since the loader parses that
            // key as a long array. Such a failure still lands in the catch, after every other
            // field has been set.
            this.mCategoryIds = artistObject.getString(CATEGORY_IDS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
