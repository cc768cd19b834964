/*
 * Two stateless static helpers: one seeds a StringBuilder with text, and one gives the offset that
 * centres a bitmap.
 */
package common.helpers.text.builders;

import android.graphics.Bitmap;

/**
 * String building and a drawing offset helper.
 */
public class MessageBuilder {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * The offset at which the bitmap is drawn to be centred in a space size pixels wide:
     * (size - bitmap width) / divisor, where the callers pass a divisor of 2.
     */
    public static int centerOffset(Bitmap bitmap, int size, int divisor) {
        // Integer division: a 40-pixel bitmap in 100 pixels with divisor 2 gives (100 - 40) / 2 =
        // 30; a bitmap wider than size gives a negative offset.
        return (size - bitmap.getWidth()) / divisor;
    }
}
