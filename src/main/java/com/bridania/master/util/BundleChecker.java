package com.bridania.master.util;

import android.os.Bundle;

/**
 * Looks up a key across several bundles, for example intent extras and saved state, and tolerates
 * null bundles.
 */
public class BundleChecker {

    /**
     * Returns the property with key regardless of which of the bundles contain the property.
     * In extreme cases where you have multiple bundles, the one with the lowest array index takes
     * precedence in providing a value if more than one bundle contains the value.
     * @param key key associated with bundle
     * @param defaultValue default value to return if a value cannot be found
     * @param bundles Bundles to search
     * @param <T> The type to load into
     * @return value in bundle associated with key or default value
     */
    @SuppressWarnings("unchecked")
    public static <T> T getExtra(String key, T defaultValue, Bundle... bundles) {
        // The first non-null bundle that has the key wins, even if its stored value is null. In
        // that case null is returned rather than defaultValue.
        Bundle location = null;
        for (Bundle bundle : bundles) {
            if (bundle == null) {
                continue;
            }

            if (bundle.containsKey(key)) {
                location = bundle;
                break;
            }
        }

        // Unchecked cast. A stored value of the wrong type only fails later, at the caller's
        // assignment, as a ClassCastException.
        return location != null ? (T) location.get(key) : defaultValue;
    }

    /**
     * tClass is only used to fix T for the caller. A key that is present but mapped to null also
     * throws.
     */
    public static <T> T getExtraOrThrow(String key, Class<T> tClass, Bundle... bundles) {
        T value = getExtra(key, null, bundles);
        if (value == null) {
            throw new IllegalArgumentException("Key '" + key + "' not contained in bundles.");
        } else {
            return value;
        }
    }
}
