/*
 * Splits the query of a URL into a map of decoded names and values; a null URL, or one without
 * '?', gives an empty map.
 */
package com.tallario.pay;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the parameters of a URL's query.
 */
public class ParamParser {
    public static Map<String, String> parse(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (url == null || url.indexOf('?') < 0) {
            return params;
        }
        String query = url.substring(url.indexOf('?') + 1);
        // Drops a trailing fragment, so "a?x=1#top" yields x="1".
        if (query.indexOf('#') >= 0) {
            query = query.substring(0, query.indexOf('#'));
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Skips pairs that have no '=' or an empty name; when a name repeats, the later value
            // overwrites the earlier one.
            if (eq <= 0) {
                continue;
            }
            try {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                // If decoding fails, e.g. on a bad percent escape, the raw name and value are
                // stored instead.
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
