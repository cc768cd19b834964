/*
 * Stand-in for Parse's ParseQuery (com.parse), whose server can't be had. Answers from the
 * in-process store ParseObject.saveInBackground fills: the objects of its class whose fields match
 * every whereEqualTo and whereContainedIn condition (numbers compared by value), in the order they
 * were first saved. find answers at once; findInBackground calls back on the main looper.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class ParseQuery<T extends ParseObject> {

    private final String className;
    private final List<Condition> conditions = new ArrayList<>();

    private ParseQuery(String className) {
        this.className = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<>(className);
    }

    public ParseQuery<T> whereEqualTo(String key, final Object value) {
        conditions.add(new Condition(key) {
            @Override
            boolean matches(Object field) {
                return same(field, value);
            }
        });
        return this;
    }

    public ParseQuery<T> whereContainedIn(String key, final Collection<?> values) {
        conditions.add(new Condition(key) {
            @Override
            boolean matches(Object field) {
                for (Object value : values) {
                    if (same(field, value)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return this;
    }

    /**
     * Filters the in-process store, so it never throws and returns every match, unlike Parse,
     * which asks its server, may throw and returns at most 100 by default.
     */
    @SuppressWarnings("unchecked")
    public List<T> find() throws ParseException {
        List<T> found = new ArrayList<>();
        for (ParseObject object : ParseObject.stored(className)) {
            boolean matches = true;
            for (Condition condition : conditions) {
                if (!condition.matches(object.get(condition.key))) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                found.add((T) object);
            }
        }
        return found;
    }

    /**
     * Queries on the calling thread and posts only the callback, whereas Parse queries in the
     * background.
     */
    public void findInBackground(final FindCallback<T> callback) {
        List<T> found = null;
        ParseException error = null;
        try {
            found = find();
        } catch (ParseException e) {
            error = e;
        }
        final List<T> objects = found;
        final ParseException e = error;
        new Handler(Looper.getMainLooper()).post(() -> callback.done(objects, e));
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if ((a instanceof Double || a instanceof Float) || (b instanceof Double || b instanceof Float)) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    private abstract static class Condition {
        final String key;

        Condition(String key) {
            this.key = key;
        }

        abstract boolean matches(Object field);
    }
}
