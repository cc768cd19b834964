/*
 * Maps image-overlay rows between JSON, the ImageOverlays table and a minimal model; each row is
 * keyed by FilterOverlayId and linked to a filter through FilterId. The loader registers nine
 * parsed columns, but loadModel copies only FilterId into the model. As a result, getId reports
 * the owning filter rather than the overlay itself.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FilterImageOverlays extends Model {

    /**
     * Holds the FilterId column, not FilterOverlayId, so two overlays of the same filter report
     * equal ids.
     */
    public long mId;

    private FilterImageOverlays() {
    }

    @Override
    public ModelType getModelType() {
        return ModelType.IMAGE_OVERLAYS;
    }

    @Override
    public long getId() {
        return mId;
    }

    public static class FilterImageOverlaysLoader extends ModelLoader {

        private FilterImageOverlaysLoader() {
            // Parser types line up with the column affinities below: A uses a double parser for
            // its REAL column and IsUseSource a boolean parser for its INTEGER column.
            putParserHelper("IsUseSource", new JsonBooleanParser("IsUseSource"));
            putParserHelper("BlendModeId", new JsonLongParser("BlendModeId"));
            putParserHelper("OrderNum", new JsonLongParser("OrderNum"));
            putParserHelper("FilterId", new JsonLongParser("FilterId"));
            putParserHelper("FilterOverlayId", new JsonLongParser("FilterOverlayId"));
            putParserHelper("A", new JsonDoubleParser("A"));
            putParserHelper("ImageOverlayUrl", new JsonStringParser("ImageOverlayUrl"));
            putParserHelper("Height", new JsonLongParser("Height"));
            putParserHelper("Width", new JsonLongParser("Width"));
        }

        @Override
        public String getSqlCreateString() {
            // FilterOverlayId is the primary key, so several rows sharing one FilterId can
            // coexist, one per overlay.
            return "CREATE TABLE IF NOT EXISTS ImageOverlays (" +
                    "IsUseSource INTEGER, " +
                    "BlendModeId INTEGER, " +
                    "FilterId INTEGER, " +
                    "OrderNum INTEGER, " +
                    "FilterOverlayId INTEGER PRIMARY KEY, " +
                    "A REAL, " +
                    "ImageOverlayUrl TEXT, " +
                    "Height INTEGER, " +
                    "Width INTEGER)";
        }

        @Override
        public String getTableName() {
            return "ImageOverlays";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("ImageOverlays");
        }

        @Override
        public String getIdColumnName() {
            return "FilterOverlayId";
        }

        @Override
        public Model loadModel(Cursor cursor) {
            FilterImageOverlays imageOverlays = new FilterImageOverlays();

            // Only FilterId is read; other columns such as ImageOverlayUrl, Width and Height stay
            // in the table and are not exposed by this model.
            imageOverlays.mId = readLong(cursor, "FilterId");

            return imageOverlays;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.IMAGE_OVERLAYS;
        }
    }

    public static final ModelLoader LOADER = new FilterImageOverlaysLoader();
}
