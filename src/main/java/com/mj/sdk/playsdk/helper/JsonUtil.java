/*
 * Wraps any object with JSONObject.wrap and returns its text, "null" when wrap gives null.
 */
package com.mj.sdk.playsdk.helper;

import org.json.JSONObject;

/**
 * Turns an object into JSON text.
 */
public class JsonUtil {

    public static String toJson(Object object) {
        return String.valueOf(JSONObject.wrap(object));
    }
}
