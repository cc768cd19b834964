/*
 * Defines the two things every model must answer, its id and its ModelType, which together
 * identify it: ModelCache builds its key from exactly these two values. ModelType lists one
 * constant per kind of model, and the cache key uses the constant's name, so renaming a constant
 * changes the keys built for it.
 */
package com.bridania.master.modelcore;

/**
 * Base of every model read from the databases. A model is identified by its type and its id, which
 * together key the model cache.
 */
public abstract class Model {

    /**
     * One value per registered loader, used as the key of MasterModelLoader's type map.
     */
    public enum ModelType {
        ARTIST,
        CATEGORIES,
        EVENT,
        EVENT_ALERT,
        EVENT_ARTIST,
        EVENT_REVIEW,
        EVENT_TYPE,
        FAQ,
        FAQ_CATEGORY,
        FEATURED_EVENT,
        FEATURED_MAP_PIN,
        FEATURED_NEWS,
        FEED,
        FILTERS,
        IMAGE_OVERLAYS,
        FOOD_TYPE,
        MAP,
        MAP_PIN_ADDRESS,
        MAP_PIN_CATEGORY,
        MAP_PIN_ITEM,
        MAP_PIN_ITEM_TYPE,
        MAP_PIN_SUB_TYPE,
        MAP_PIN_TYPE,
        MENU_ITEM,
        NEWS,
        PARKING,
        PARKING_TYPE,
        PARTNERS,
        POI,
        PUSH_TAG,
        RADIO_HISTORY,
        SAVED_PIN,
        SCHEDULE_DAY,
        SPONSORS,
        STAGE,
        STAGE_ADDRESS,
        SUB_TYPES,
        VENDOR_FOOD_TYPE,
        VENDOR_REVIEW,
        WEATHERS,
        LOCATION_SHARE,
        GEOFENCE,
        FACEBOOK_FRIEND_LOCATION,
        FACEBOOK_LOCATION,
        FACEBOOK_GENERAL,
        FACEBOOK_SCHEDULE
    }

    /**
     * Paired with the type in cache keys, so an id needs to be unique only within its own type.
     */
    public abstract long getId();

    public abstract ModelType getModelType();
}
