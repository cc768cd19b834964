/*
 * Base for a filter's layers, built from the current row of a cursor that must have BlendModeId
 * and OrderNum columns, or getColumnIndexOrThrow throws. compareTo orders overlays by OrderNum
 * ascending, so sorting puts lower numbers first, and equal numbers compare as equal.
 */
package com.bridania.master.camera.filters;

import android.database.Cursor;

/**
 * One layer of a filter, read from a row of the ImageOverlays table. Overlays sort by their
 * OrderNum, the order in which they are drawn.
 */
public abstract class Overlay implements Comparable<Overlay> {
    public final int mBlendModeId;
    public final int mOrderNum;

    public Overlay(Cursor cursor) {
        mBlendModeId = cursor.getInt(cursor.getColumnIndexOrThrow("BlendModeId"));
        mOrderNum = cursor.getInt(cursor.getColumnIndexOrThrow("OrderNum"));
    }

    /**
     * True when BlendMode knows the overlay's blend mode id.
     */
    public boolean usesSupportedBlendMode() {
        return BlendMode.getBlendMode(mBlendModeId) != null;
    }

    @Override
    public int compareTo(Overlay other) {
        return Integer.compare(mOrderNum, other.mOrderNum);
    }
}
