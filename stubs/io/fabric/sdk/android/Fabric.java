/*
 * Stand-in for Fabric (io.fabric.sdk.android), which is not served and whose host can't be had.
 * with() only logs the kits it is given (android.util.Log, tag "Fabric").
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "initialized kit " + kit.getClass().getSimpleName());
        }
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
