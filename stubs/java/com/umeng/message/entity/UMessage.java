// Stand-in for the Umeng push message (UMessage), read from a flat JSON object: title, text, ticker, custom, builder_id, extra.
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public int builder_id;
    public Map<String, String> extra;

    /**
     * The fields are read from the top level here, whereas the real SDK reads them from a nested
     * body object.
     */
    public UMessage(JSONObject json) {
        title = json.optString("title", null);
        text = json.optString("text", null);
        ticker = json.optString("ticker", null);
        custom = json.optString("custom", null);
        builder_id = json.optInt("builder_id", 0);
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            extra = new HashMap<String, String>();
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, extras.optString(key));
            }
        }
    }
}
