package common.text.message.format;

/**
 * String building helpers.
 */
public class MessageBuilder {

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String text, int value) {
        return text + value;
    }
}
