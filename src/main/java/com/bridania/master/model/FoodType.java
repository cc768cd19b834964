/*
 * Maps food-type entries between JSON, the FoodTypes table and a two-field model. The loader
 * parses FoodTypeId and FoodTypeName, creates the table with FoodTypeId as primary key, and
 * loadModel reads those same two columns back.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FoodType extends Model {

    public long mId;
    public String mName;

    /**
     * Private so FoodType objects are created only by FoodTypeLoader.loadModel.
     */
    private FoodType() {
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FOOD_TYPE;
    }

    @Override
    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public static class FoodTypeLoader extends ModelLoader {

        private FoodTypeLoader() {
            putParserHelper("FoodTypeId", new JsonLongParser("FoodTypeId"));
            putParserHelper("FoodTypeName", new JsonStringParser("FoodTypeName"));
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS leaves an existing table untouched; FoodTypeId as INTEGER PRIMARY KEY
            // must agree with getIdColumnName.
            return "CREATE TABLE IF NOT EXISTS FoodTypes(" +
                    "FoodTypeId INTEGER PRIMARY KEY," +
                    "FoodTypeName TEXT" +
                    ")";
        }

        @Override
        public String getTableName() {
            return "FoodTypes";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("FoodTypes");
        }

        @Override
        public String getIdColumnName() {
            return "FoodTypeId";
        }

        @Override
        public Model loadModel(Cursor cursor) {
            FoodType type = new FoodType();
            // Column names must match the schema; the id is read as a long, matching the long
            // parser registered for FoodTypeId.
            type.mId = readLong(cursor, "FoodTypeId");
            type.mName = readString(cursor, "FoodTypeName");
            return type;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // No table hash map is provided for this loader, so callers receive null.
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FOOD_TYPE;
        }

    }

    public static final ModelLoader LOADER = new FoodTypeLoader();

}
