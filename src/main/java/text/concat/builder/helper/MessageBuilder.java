/*
 * build changes the caller's builder as well as returning its text: a builder holding n=, with
 * value 5 and suffix ;, returns n=5; and the builder keeps that text.
 */
package text.concat.builder.helper;

/**
 * String building helpers.
 */
public class MessageBuilder {

    /**
     * Appends value and suffix to the builder and returns the whole text.
     */
    public static String build(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
