/*
 * Holds a title, link and image URL read from a JSON object; optString means absent keys yield
 * empty strings instead of throwing.
 */
package com.tallario.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ServiceItem implements Serializable {
    public String title;
    public String link;
    public String imgurl;
    
    public static ServiceItem getServiceItem(JSONObject obj) throws Exception{
        ServiceItem item = new ServiceItem();
        item.title = obj.optString("title");
        item.link = obj.optString("link");
        item.imgurl = obj.optString("imgurl");
        return item;
    }

}
