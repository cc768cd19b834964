/*
 * Supplies 512 by 512 map tiles to Google Maps from a per-app file cache, downloading tiles that
 * are missing. getTile first drops tiles outside the map's zoom range or padded bounds. It then
 * flips y to the server's row order, builds the tile URL and a cache file name, and reads the
 * cached file if it exists. Otherwise, when a network is available, it downloads the tile with
 * downloadTile, writes it to the cache and returns it. Each failure yields NO_TILE.
 */
package com.bridania.master.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.bridania.master.model.Map;
import com.bridania.master.util.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FestTileProvider implements TileProvider {

    public Context mContext;
    public Map mMap;
    public int mAppId;
    public static final String TAG = "FestTileProvider";

    public static final int TILE_WIDTH = 512;
    public static final int TILE_HEIGHT = 512;

    public FestTileProvider(Context context, Map map, int appId) {
        mContext = context;
        mMap = map;
        mAppId = appId;
    }

    /**
     * The tile is tested by its northwest corner only: tileToLatitude(y) gives the top edge and
     * tileToLongitude(x) the left edge. For example, z 0, x 0, y 0 gives about 85.05 latitude and
     * -180 longitude. The map bounds are widened by 0.05 degrees on each side.
     */
    private boolean checkTileExists(int x, int y, int z) {
        int minZoom = mMap.getMinZoom();
        int maxZoom = mMap.getMaxZoom();

        if ((z < minZoom) || (z > maxZoom)) {
            return false;
        }

        double latitude = tileToLatitude(y, z);
        double longitude = tileToLongitude(x, z);
        LatLng mapPosition = new LatLng(latitude, longitude);

        double marginDegrees = 0.05;
        LatLng southwestLatLng = new LatLng(mMap.getSWLat() - marginDegrees, mMap.getSWLon() - marginDegrees);
        LatLng northeastLatLng = new LatLng(mMap.getNELat() + marginDegrees, mMap.getNELon() + marginDegrees);

        LatLngBounds bounds = LatLngBounds.builder().include(southwestLatLng).include(northeastLatLng).build();

        if (!bounds.contains(mapPosition)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the body bytes on status 200 and a blank transparent PNG on 403. It returns null for
     * any other status or on any exception. Because it is synchronized, downloads on one provider
     * run one at a time, and each call shuts down its own client.
     */
    private synchronized byte[] downloadTile(String url) {
        InputStream in = null;
        HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(get);
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity = response.getEntity();
                in = entity.getContent();
            } else if (status == 403) {
                // Forbidden tiles are replaced by an empty transparent tile
                Bitmap dummy = Bitmap.createBitmap(TILE_WIDTH, TILE_HEIGHT, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 0 has no effect.
                dummy.compress(Bitmap.CompressFormat.PNG, 0, stream);
                byte[] tile = stream.toByteArray();
                in = new ByteArrayInputStream(tile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any status other than 200 or 403, or an exception, leaves no stream.
        if (in == null) {
            httpClient.getConnectionManager().shutdown();
            return null;
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 16 KiB chunks until read returns -1.
            byte [] buffer = new byte[0x4000];
            while (true) {
                int n = in.read(buffer, 0, buffer.length);
                if (n == -1) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            out.flush();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Inverse Web Mercator for a tile's top edge. For example, zoom 1 and y 1 give n 0, so
     * latitude 0.
     */
    private double tileToLatitude(int y, int zoom){
        double n =  Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, zoom);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    private double tileToLongitude(int x, int zoom) {
        // Left edge of tile column x. For example, zoom 1 and x 1 give 0.5 times 360 minus 180,
        // which is 0.
        return x / Math.pow(2.0, zoom) * 360.0 - 180;
    }


    @Override
    public Tile getTile(int x, int y, int z) {

        if (!checkTileExists(x, y, z)) {
            return TileProvider.NO_TILE;
        }

        int invertedY = fixYCoordinate(y, z);
        // The asset URL is used as a raw prefix, so z/x/y.png follows directly after its last
        // character.
        String url = String.format(mMap.getAssetUrl() + "%d/%d/%d.png", z, x, invertedY);
        String[] assetURLs = mMap.getAssetUrl().split("/");
        // String.split drops trailing empty strings, so a URL ending in a slash still yields its
        // last real path segment.
        String urlEnding = assetURLs[assetURLs.length - 1];
        String tileName = mMap.getId() + "_" + urlEnding + "_" + z + "_" + x + "_" + invertedY + ".png";
        // Cache path is filesDir/map_tiles/appId/mapId_ending_z_x_y.png. For example, map 7,
        // ending "tiles", z 15, x 100 and flipped y 200 give "7_tiles_15_100_200.png".
        File file = new File(mContext.getFilesDir() + File.separator + "map_tiles" + File.separator + mAppId + File.separator + tileName);

        if (file.exists()) {
            DataInputStream dis = null;
            try {
                // The whole file is read into one array sized from its length.
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                dis = new DataInputStream(buf);
                dis.readFully(bytes);
                return new Tile(TILE_WIDTH, TILE_HEIGHT, bytes);
            } catch (Exception e) {
                e.printStackTrace();
                return TileProvider.NO_TILE;
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // The directories are created before the download so the later write can open the
            // file.
            file.getParentFile().mkdirs();

            // Without a network the tile is not cached and nothing is returned.
            if (!Utils.hasNetwork(mContext)) {
                return TileProvider.NO_TILE;
            }
            byte[] bytes = downloadTile(url);

            if (bytes == null) {
                return TileProvider.NO_TILE;
            }

            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                bos.write(bytes);
                bos.flush();
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
                // If the cache write fails, the downloaded bytes are not returned either.
                return TileProvider.NO_TILE;
            }

            return new Tile(TILE_WIDTH, TILE_HEIGHT, bytes);
        }
    }

    // Converts the Google tile row to the flipped (TMS) row used by the tile server
    private int fixYCoordinate(int y, int zoom) {
        // Flips the row within the 2^zoom rows. For example, zoom 2 has 4 rows, so y 1 becomes 2.
        return ((1 << zoom) - 1) - y;
    }
}
