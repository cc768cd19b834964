/*
 * Describes a purchasable filter record and its SQLite mapping. The nested loader registers a JSON
 * parser per field, supplies the Filters table schema and id column, and rebuilds a Filter from a
 * cursor row into the typed m-prefixed fields. Both constructors are private, so the LOADER
 * instance is the only way to create Filter objects. The model and its loader each answer FILTERS
 * from getModelType, so the two must change together.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Filter extends Model {

    /**
     * The plain String fields are not assigned anywhere in this class; loadModel fills only the
     * typed fields below.
     */
    public String AvailableEndDate;
    public String IsAvailable;
    public String FilterPrice;
    public String FilterName;
    public String FilterSampleImageHeight;
    public String FilterId;
    public String FilterSampleImageWidth;
    public String FilterDescription;
    public String FilterSampleImageUrl;
    public String AvailableStartDate;

    public String ImageOverlays;
    public String ColorOverlays;
    public String SellerProductId;
    public String JsonArrayIndexColumn;

    // Type Safe versions of above strings
    public String mSellerProductId;
    /**
     * Read through readLong from INTEGER columns, matching the JsonLongParser registered for both
     * availability dates.
     */
    public long mAvailableEndDate;
    public boolean mIsAvailable;
    /**
     * Held as text because loadModel reads it with readString, even though the column is REAL and
     * the registered parser is a double parser.
     */
    public String mFilterPrice;
    public String mFilterName;
    public int mFilterSampleImageHeight;
    /**
     * Stored as int although the column and parser are long-typed; getId widens it back to long.
     */
    public int mFilterId;
    public int mFilterSampleImageWidth;
    public String mFilterDescription;
    public String mFilterSampleImageUrl;
    public long mAvailableStartDate;
    public String mImageOverlays;
    public int mJsonArrayIndexColumn;

    /**
     * Private so instances come only from FilterLoader.loadModel.
     */
    private Filter() {
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FILTERS;
    }

    @Override
    public long getId() {
        return mFilterId;
    }

    public static class FilterLoader extends ModelLoader {

        /**
         * Maps each JSON key to a parser named after the same key, with parser types matching the
         * column affinities in getSqlCreateString. For example, FilterPrice uses a double parser
         * for its REAL column and IsAvailable a boolean parser for its INTEGER column.
         */
        private FilterLoader() {
            putParserHelper("FilterId", new JsonLongParser("FilterId"));
            putParserHelper("FilterName", new JsonStringParser("FilterName"));
            putParserHelper("FilterDescription", new JsonStringParser("FilterDescription"));
            putParserHelper("FilterSampleImageUrl", new JsonStringParser("FilterSampleImageUrl"));
            putParserHelper("SellerProductId", new JsonStringParser("SellerProductId"));
            putParserHelper("AvailableEndDate", new JsonLongParser("AvailableEndDate"));
            putParserHelper("IsAvailable", new JsonBooleanParser("IsAvailable"));
            putParserHelper("FilterPrice", new JsonDoubleParser("FilterPrice"));
            putParserHelper("FilterName", new JsonStringParser("FilterName"));
            putParserHelper("FilterSampleImageHeight", new JsonLongParser("FilterSampleImageHeight"));
            putParserHelper("FilterId", new JsonLongParser("FilterId"));
            putParserHelper("FilterSampleImageWidth", new JsonLongParser("FilterSampleImageWidth"));
            putParserHelper("FilterDescription", new JsonStringParser("FilterDescription"));
            putParserHelper("FilterSampleImageUrl", new JsonStringParser("FilterSampleImageUrl"));
            putParserHelper("AvailableStartDate", new JsonLongParser("AvailableStartDate"));
            putParserHelper("JsonArrayIndexColumn", new JsonLongParser("JsonArrayIndexColumn"));
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS makes repeated calls harmless but leaves an existing table's columns
            // as they were; FilterId as INTEGER PRIMARY KEY aliases the SQLite rowid and must
            // agree with getIdColumnName.
            return "CREATE TABLE IF NOT EXISTS Filters " +
                    "(" +
                    "SellerProductId TEXT, " +
                    "AvailableEndDate INTEGER, " +
                    "IsAvailable INTEGER, " +
                    "FilterPrice REAL, " +
                    "FilterName TEXT, " +
                    "FilterSampleImageHeight INTEGER, " +
                    "FilterId INTEGER PRIMARY KEY, " +
                    "ColorOverlays TEXT, " +
                    "FilterSampleImageWidth INTEGER, " +
                    "FilterDescription TEXT, " +
                    "FilterSampleImageUrl TEXT, " +
                    "AvailableStartDate INTEGER, " +
                    "ImageOverlays TEXT, " +
                    "JsonArrayIndexColumn INTEGER)";
        }

        @Override
        public String getTableName() {
            return "Filters";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Filters");
        }

        @Override
        public String getIdColumnName() {
            return "FilterId";
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Every column name read here must match getSqlCreateString exactly; IsAvailable comes
            // back as a boolean from its INTEGER column.
            Filter model = new Filter();

            model.mSellerProductId = readString(cursor, "SellerProductId");
            model.mAvailableEndDate = readLong(cursor, "AvailableEndDate");
            model.mIsAvailable = readBoolean(cursor, "IsAvailable");
            model.mFilterPrice = readString(cursor, "FilterPrice");
            model.mFilterName = readString(cursor, "FilterName");
            model.mFilterSampleImageHeight = readInt(cursor, "FilterSampleImageHeight");
            model.mFilterId = readInt(cursor, "FilterId");
            model.mFilterSampleImageWidth = readInt(cursor, "FilterSampleImageWidth");
            model.mFilterDescription = readString(cursor, "FilterDescription");
            model.mFilterSampleImageUrl = readString(cursor, "FilterSampleImageUrl");
            model.mAvailableStartDate = readLong(cursor, "AvailableStartDate");
            model.mImageOverlays = readString(cursor, "ImageOverlays");
            model.mJsonArrayIndexColumn = readInt(cursor, "JsonArrayIndexColumn");

            return model;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // No table hash map is provided for this loader, so callers receive null.
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FILTERS;
        }
    }

    /**
     * Built once at class initialisation, which runs the parser registration in the FilterLoader
     * constructor.
     */
    public static final ModelLoader LOADER = new FilterLoader();

}
