/*
 * Stand-in for Parse's FindCallback (com.parse), whose server can't be had. Told the objects a
 * ParseQuery found, or the error.
 */
package com.parse;

import java.util.List;

public interface FindCallback<T extends ParseObject> {

    void done(List<T> objects, ParseException e);
}
