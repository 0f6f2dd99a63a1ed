package com.mj.sdk.playsdk.helper;

import org.json.JSONObject;

public class JsonUtil {

    public static String toJson(Object object) {
        return String.valueOf(JSONObject.wrap(object));
    }
}
