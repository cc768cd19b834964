/*
 * Seeds a new StringBuilder with the given text.
 */
package common.text.message.format;

/**
 * String building helpers.
 */
public class MessageBuilder {

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }
}
