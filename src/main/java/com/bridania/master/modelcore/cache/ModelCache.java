/*
 * Keeps models in a concurrent map keyed by type name and id, each behind a SoftReference, so a
 * lookup that returns null must be treated as a miss.
 */
package com.bridania.master.modelcore.cache;

import com.bridania.master.modelcore.Model;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Models by type and id, held softly so that the garbage collector may drop them under memory
 * pressure.
 */
public class ModelCache {

    public final Map<String, SoftReference<Model>> models = new ConcurrentHashMap<>();

    public static String key(Model.ModelType type, long id) {
        // For type STAGE and id 42 the key is "STAGE@42", so equal ids of different types never
        // collide.
        return type.name() + "@" + id;
    }

    /**
     * Returns null when the model was never cached or has been collected.
     */
    public Model getModel(Model.ModelType type, long id) {
        SoftReference<Model> ref = models.get(key(type, id));
        return ref == null ? null : ref.get();
    }

    public void putModel(Model.ModelType type, Model model) {
        // Keyed by the type passed in plus the model's own id; a second put with the same type and
        // id replaces the first.
        models.put(key(type, model.getId()), new SoftReference<>(model));
    }

    public void purge() {
        models.clear();
    }
}
