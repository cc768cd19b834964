package shared.text.strings.helper;

/**
 * String building helper.
 */
public class MessageBuilder {

    public static String concat(String text, long value) {
        return text + value;
    }
}
