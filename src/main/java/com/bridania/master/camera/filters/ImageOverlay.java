/*
 * Holds one overlay row read from an ImageOverlays cursor. The Overlay superclass reads its shared
 * columns first, including the blend id used by toString. This class then adds the image URL and
 * an alpha value converted from a fraction to the 0–255 range.
 */
package com.bridania.master.camera.filters;

import android.database.Cursor;

import common.text.builder.util.MessageBuilder;

public class ImageOverlay extends Overlay {
    public final String imageUrl;
    public final int alpha; // scaled to 0-255

    public ImageOverlay(Cursor cursor) {
        super(cursor);
        // The cast truncates, so 0.5 becomes 127 rather than 128, and 1.0 becomes 255.
        alpha = (int) (cursor.getDouble(cursor.getColumnIndexOrThrow("A")) * 255);
        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("ImageOverlayUrl"));

        // IsUseSource is read but not used
        cursor.getInt(cursor.getColumnIndexOrThrow("IsUseSource"));
    }

    @Override
    public String toString() {
        String result = MessageBuilder.join(
                MessageBuilder.start("{Image ").append(alpha).append(", ").append(mBlendModeId).append(", "),
                imageUrl, "}");
        return result;
    }
}
