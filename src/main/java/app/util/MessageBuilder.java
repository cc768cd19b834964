/*
 * Wraps a starting text in a new StringBuilder; the text must not be null.
 */
package app.util;

/**
 * Starts a StringBuilder for callers that build a string piece by piece.
 */
public class MessageBuilder {

    public static StringBuilder of(String text) {
        return new StringBuilder(text);
    }
}
