/*
 * Creates StringBuilders seeded with a text, optionally followed by a suffix.
 */
package app.util.text;

/**
 * Starts StringBuilders for callers that build a string piece by piece.
 */
public class MessageBuilder {

    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    /**
     * A builder holding text followed by suffix, for example a line and its line break.
     */
    public static StringBuilder withSuffix(String text, String suffix) {
        // For example, text "a" with suffix "b" gives a builder holding "ab".
        return new StringBuilder(text).append(suffix);
    }
}
