/*
 * Maps an API model name to a deserializer that builds the matching model from one item's JSON;
 * unknown names and null give null.
 */
package com.bridania.master.api;

import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;

/**
 * Turns the JSON of one item returned by the Fest API into its model. The API names the item by a
 * lower case model name, the same name used in deep links ("artist", "event", "stage",
 * "mappin").
 */
public interface FestApiModel {

    /**
     * Single method, so a model constructor taking the JSON string can serve as an implementation.
     */
    FestModel deserialize(String json);

    /**
     * Returns the deserializer for the given model name, or null when the name is not one the API
     * serves.
     */
    static FestApiModel getModel(String tableName) {
        // Needed because a switch on a null String throws NullPointerException.
        if (tableName == null) {
            return null;
        }

        // Matching is exact and case-sensitive: "artist" gives Artist, while "Artist" gives null.
        switch (tableName) {
            case "artist":
                return Artist::new;
            case "event":
                return Event::new;
            case "stage":
                return Stage::new;
            case "mappin":
                return POI::new;
            default:
                return null;
        }
    }
}
