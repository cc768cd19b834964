/*
 * Helpers for reading query parameters from a URL and for checking registration.
 */
package com.fenverio.aspen.fish;

import com.fenverio.aspen.DefaultPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FishUtils
{
	/**
	 * Splits at '?', then '&', then '='; repeated keys collect every value and a key without '='
	 * gets "". Example: "a?x=1&x=2&y" gives x=[1,2], y=[""]. Values are not URL-decoded.
	 */
	public static Map<String, List<String>> getQueryParams(String url) {
	    Map<String, List<String>> params = new HashMap<String, List<String>>();
	    String[] urlParts = url.split("\\?");
	    if (urlParts.length > 1) {
	        String query = urlParts[1];
	        for (String param : query.split("&")) {
	            String[] pair = param.split("=");
	            String key = pair[0];
	            String value = pair.length > 1 ? pair[1] : "";
	            List<String> values = params.get(key);
	            if (values == null) {
	                values = new ArrayList<String>();
	                params.put(key, values);
	            }
	            values.add(value);
	        }
	    }

	    return params;
	}
    public static boolean isIdAvailable()
    {
        // Mirrors DefaultPreferences.isRegistered.
        if(DefaultPreferences.isRegistered()) {
            return true;
        }

        return false;
    }
}
