/*
 * Draws the map's marker icons: a composited pin showing the item count for clusters, and a
 * per-category bitmap for single pins. For clusters, onBeforeClusterRendered stacks a shadow, a
 * tinted base, an outline and a center image onto one canvas, sizes the count text with
 * getTextPaint, and doubles the result. setClusterToNotRender stores one cluster, and
 * shouldRenderAsCluster then returns false for any cluster whose toString matches it. The stored
 * cluster is cleared in onClusterRendered once a matching cluster is rendered.
 */
package com.bridania.master.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.bridania.master.R;
import com.bridania.master.map.models.Pin;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import common.helpers.text.builders.MessageBuilder;

import java.util.HashMap;

public class FestClusterRenderer extends DefaultClusterRenderer<Pin> {
    /**
     * Icons keyed by map pin category id. The constructor replaces this empty map with the
     * caller's map, so later changes the caller makes to that map show up here.
     */
    public HashMap<Long, Bitmap> mBitmapMap = new HashMap<>();
    public Context mContext;
    /**
     * The cluster to draw as separate items, or null when none is set. Clusters are matched by
     * their toString value, not by reference.
     */
    public Cluster<Pin> mCluster;

    public FestClusterRenderer(Context context, GoogleMap map, ClusterManager manager, HashMap<Long, Bitmap> bitmaps) {
        super(context, map, manager);

        mContext = context;
        mBitmapMap = bitmaps;
    }

    /**
     * Starts at size 36 and lowers the size by one until the text's measured width fits within
     * width minus 8. For example, with a center 60 wide the limit is 52, so a count that measures
     * 70 at size 36 keeps shrinking until it is 52 or narrower.
     */
    private Paint getTextPaint(String text, int width) {
        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

        Paint paint = new Paint();
        // SRC_ATOP tints the drawn pixels with the fest color and keeps their alpha.
        paint.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.main_fest_color), PorterDuff.Mode.SRC_ATOP));
        paint.setTextSize(36);

        paint.setTypeface(font);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setAntiAlias(true);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        int widthBuffer = 8;
        int bufferedWidth = width - widthBuffer;

        int textSize = 36;

        // Shrink the text until it fits inside the pin center
        while (bounds.width() > bufferedWidth) {
            textSize--;
            paint.setTextSize(textSize);

            bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
        }

        return paint;
    }

    @Override
    public void onBeforeClusterRendered(Cluster<Pin> cluster, MarkerOptions markerOptions) {
        Bitmap base = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pin_base);
        Bitmap outline = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pin_outline);
        Bitmap shadow = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pin_shadow);
        Bitmap center = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pin_center);

        // The canvas is 6 pixels taller than the base, so the shadow, which is aligned to the
        // bottom edge, can reach below the pin.
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight() + 6, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        int shadowCenterX = MessageBuilder.centerOffset(shadow, canvas.getWidth(), 2);
        // Aligns the shadow's bottom with the canvas bottom.
        int shadowCenterY = canvas.getHeight() - shadow.getHeight();

        canvas.drawBitmap(shadow, shadowCenterX, shadowCenterY, null);

        Paint pinPaint = new Paint();
        pinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Only the base is tinted with the fest color. The outline drawn next uses no paint, so it
        // keeps its own colors on top of the tint.
        pinPaint.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.main_fest_color), PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(base, 0, 0, pinPaint);
        canvas.drawBitmap(outline, 0, 0, null);

        int imageSize = 2;

        int centerCenterX = MessageBuilder.centerOffset(center, canvas.getWidth(), imageSize);
        // The vertical offset is measured against the base width rather than the canvas height.
        // Because the canvas is as wide as the base, this gives the same value as the X offset,
        // which places the center in the square upper part of the pin.
        int centerCenterY = MessageBuilder.centerOffset(center, base.getWidth(), imageSize);

        Paint centerPaint = new Paint();
        centerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        canvas.drawBitmap(center, centerCenterX, centerCenterY, centerPaint);

        String text = String.valueOf(cluster.getSize());
        Paint textPaint = getTextPaint(text, center.getWidth());
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        int height = bounds.height();

        int textX = canvas.getWidth() / 2;

        // The baseline is set so the text is vertically centered in a square whose side equals the
        // canvas width. For example, a width of 100 and a text height of 24 give a baseline at 62.
        int textY = (canvas.getWidth() + height) / 2;

        canvas.drawText(text, textX, textY, textPaint);

        // Doubles the finished icon without filtering, so pixel edges stay hard.
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, false);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public void onClusterRendered(Cluster<Pin> cluster, Marker marker) {
        // Clears the suppressed cluster when a cluster with the same toString is actually rendered
        // as a cluster.
        if (mCluster != null) {
            if (cluster.toString().equals(mCluster.toString())) {
                mCluster = null;
            }
        }

        super.onClusterRendered(cluster, marker);
    }

    public void setClusterToNotRender(Cluster<Pin> cluster) {
        mCluster = cluster;
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster<Pin> cluster) {
        if (mCluster != null) {
            if (cluster.toString().equals(mCluster.toString())) {
                return false;
            }
        }

        return super.shouldRenderAsCluster(cluster);
    }

    @Override
    public void onBeforeClusterItemRendered(Pin item, MarkerOptions markerOptions) {
        // The icon is looked up by the pin's category id in the map passed to the constructor.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBitmapMap.get(item.getMapPinCategoryId())));
    }
}
