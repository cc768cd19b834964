/*
 * Creates one ModelCache when the class loads and returns that same instance on every call.
 */
package com.bridania.master.modelcore.cache;

/**
 * Hands out the one model cache of the process.
 */
public class ModelCacheFactory {

    public static final ModelCache activeModelCache = new ModelCache();

    public static ModelCache getActiveModelCache() {
        return activeModelCache;
    }
}
