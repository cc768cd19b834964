/*
 * Maps each font constant to a numeric index and a raw resource, and builds Typeface objects from
 * those resources on demand. obtain first checks a shared five-entry LRU cache keyed by resource
 * id. On a miss it copies the raw bytes into a file in the context cache directory, creates the
 * typeface from that file, deletes the file and caches the result. getTypeface turns a stored
 * index back into a constant.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.LruCache;

import com.bridania.master.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public enum CustomTypeface {

    FEST_FONT_TTF(1, R.raw.fest_font_ttf),
    FEST_FONT_OTF(2, R.raw.fest_font_otf),
    FEST_FONT_TTF_1(3, R.raw.fest_font_ttf_1),
    FEST_FONT_OTF_1(4, R.raw.fest_font_otf_1),
    FEST_FONT_TTF_2(5, R.raw.fest_font_ttf_2),
    FEST_FONT_OTF_2(6, R.raw.fest_font_otf_2),
    FEST_FONT_TTF_3(7, R.raw.fest_font_ttf_3),
    ROBOTO_REGULAR(8, R.raw.roboto_regular),
    ROBOTO_LIGHT(9, R.raw.roboto_light),
    ROBOTO_THIN(10, R.raw.roboto_thin),
    ROBOTO_CONDENSED(11, R.raw.roboto_condensed_regular),
    ROBOTO_CONDENSED_BOLD(12, R.raw.roboto_condensed_bold),
    ROBOTO_CONDENSED_LIGHT(13, R.raw.roboto_condensed_light),
    ROBOTO_CONDENSED_ITALIC(14, R.raw.roboto_condensed_italic),
    ROBOTO_BOLD(15, R.raw.roboto_bold),
    ROBOTO_MEDIUM(16, R.raw.roboto_medium),
    ROBOTO_BLACK(17, R.raw.roboto_black),
    MONTSERRAT_REGULAR(18, R.raw.montserrat_regular),
    MONTSERRAT_SEMI_BOLD(19, R.raw.montserrat_semi_bold),
    MONTSERRAT_BOLD(20, R.raw.montserrat_bold),
    MONTSERRAT_MEDIUM(21, R.raw.montserrat_medium);


    public static final String TAG = CustomTypeface.class.getSimpleName();
    /**
     * Shared by all constants and keyed by rawResId, so at most five typefaces stay in memory; an
     * evicted one is rebuilt from its resource on a later obtain.
     */
    public static LruCache<Integer, Typeface> typefaceCache = new LruCache<>(5);

    public final int index;
    public final int rawResId;

    CustomTypeface(int index, int rawResId) {
        this.index = index;
        this.rawResId = rawResId;
    }

    /**
     * Linear search over values(): 8 returns ROBOTO_REGULAR, and an index with no constant, such
     * as 0, returns null.
     */
    public static CustomTypeface getTypeface(int index) {
        for (CustomTypeface type : values()) {
            if (type.index == index) {
                return type;
            }
        }
        return null;
    }

    /**
     * Both streams are closed in the finally block whether or not the copy succeeds, and an
     * IOException propagates to the caller.
     */
    public final void copyRawResourceTo(final Context context, final File path) throws IOException {
        final InputStream typeface = context.getResources().openRawResource(rawResId);
        byte[] buffer = new byte[typeface.available()];
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(path));
        int read;
        try {
            while ((read = typeface.read(buffer)) > 0) {
                bufferedOutputStream.write(buffer, 0, read);
            }
        } finally {
            bufferedOutputStream.close();
            typeface.close();
        }
    }

    public Typeface obtain(final Context context) {
        Typeface typeface = typefaceCache.get(rawResId);

        if (typeface == null) {
            // Copy the raw resource to a temp file to create the typeface from
            File filePath = new File(context.getCacheDir() + File.separator + rawResId + ".raw");

            if (!filePath.exists()) {
                try {
                    copyRawResourceTo(context, filePath);
                } catch (IOException e) {
                    // Removes a partly written file, since the exists check above would otherwise
                    // skip the copy on the next call.
                    filePath.delete();
                    return null;
                }
            }

            typeface = Typeface.createFromFile(filePath);
            filePath.delete();
            typefaceCache.put(rawResId, typeface);
        }

        return typeface;
    }
}
