/*
 * Provides one shared Gson that strips the member prefix m from field names before matching them
 * to JSON keys.
 */
package app.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

/**
 * Maps JSON objects onto model beans. A model field mName reads the JSON name "Name".
 */
public class JsonMapper {

    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field field) {
                    String name = field.getName();
                    // Only an m followed by an uppercase letter is stripped: mUrl maps to Url, but
                    // map and mode keep their names, and a one-letter field m stays m.
                    return name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))
                            ? name.substring(1) : name;
                }
            })
            .create();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
