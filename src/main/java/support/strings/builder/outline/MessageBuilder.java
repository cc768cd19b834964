/*
 * Two static starters: begin copies one string into a new builder, and beginWith appends a second
 * string after it, so "a" and "b" give ab.
 */
package support.strings.builder.outline;

/**
 * Starts StringBuilders for callers that build a string piece by piece.
 */
public class MessageBuilder {

    public static StringBuilder begin(String text) {
        return new StringBuilder(text);
    }

    /**
     * A builder holding first followed by second.
     */
    public static StringBuilder beginWith(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
