/*
 * Stand-in for android-maps-utils' KmlLayer (com.google.maps.android.data.kml), which is built on
 * the Maps SDK. Reads the KML stream into memory (and closes it) without parsing it, and records
 * whether the layer is on its map; nothing is drawn.
 */
package com.google.maps.android.data.kml;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class KmlLayer {

    private final GoogleMap map;
    private final byte[] kml;
    private boolean onMap;

    /**
     * Malformed KML is accepted here, since nothing is parsed, while the library's constructor
     * throws XmlPullParserException.
     */
    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException("KML InputStream cannot be null");
        }
        this.map = map;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            kml = out.toByteArray();
        } finally {
            stream.close();
        }
    }

    public void addLayerToMap() {
        onMap = true;
    }
}
