/*
 * Resolves Class objects at run time from fully qualified names, either listed in the Findable
 * enum or passed in as strings, using the context's class loader. A null result means the loader
 * could not find the class, so callers can check whether an optional screen is present before
 * starting it.
 */
package com.bridania.master.util;

import android.content.Context;

public class ClassFinder {
    public static final String TAG = "ClassFinder";

    public enum Findable {

        PoiExploreActivity("com.bridania.master.retail.PoiExploreActivity"),
        TourLineupActivity("com.bridania.ft.TourLineupTabActivity"),
        TourCoreLineupActivity("com.bridania.ft.CoreLineupTabActivity"),
        TourWebViewTabActivity("com.bridania.ft.TourWebViewTabActivity"),
        TourLocationActivity("com.bridania.ft.TourLocationActivity"),
        PartnersActivity("com.bridania.master.lineup.partner.PartnersActivity"),
        ;

        public String className;

        Findable(String className) {
            this.className = className;
        }

        public String getClassName() {
            return className;
        }
    }

    /**
     * Returns null instead of throwing when the named class is not available to this loader.
     */
    public static Class<?> findClass(final Context context, final Findable findable) {
        final ClassLoader classLoader = context.getClassLoader();
        try {
            return classLoader.loadClass(findable.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Class<?> findClass(final Context context, final String className) {
        final ClassLoader classLoader = context.getClassLoader();
        try {
            return classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
