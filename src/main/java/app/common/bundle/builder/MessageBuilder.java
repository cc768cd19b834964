/*
 * Packs one key and its String value into a new Bundle; every call returns a separate Bundle, so
 * callers may add more extras.
 */
package app.common.bundle.builder;

import android.os.Bundle;

/**
 * Builds argument bundles.
 */
public class MessageBuilder {

    /**
     * A new Bundle holding one String extra.
     */
    public static Bundle buildBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
