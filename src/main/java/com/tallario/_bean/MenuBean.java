/*
 * Parses a menu response into a two-level tree. The "data" array becomes a list of MenuEntity
 * groups, each with a name, a type, a selected flag and an optional list of DataEntity items
 * holding uid, name and api. getBean walks the outer array and then each group's "list" array,
 * appending entries in source order. Any exception during the walk discards the whole result and
 * returns null, so a caller never receives a half-built tree.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuBean extends ContentBean {
    public int errcode;
    public String errmsg;
    public List<MenuEntity> data;

    public static MenuBean getBean(String json) {
        MenuBean bean = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                bean = new MenuBean();
                JSONObject jsonObject = new JSONObject(json);
                bean.errcode = jsonObject.optInt("errcode");
                bean.errmsg = jsonObject.optString("errmsg");
                JSONArray array = jsonObject.optJSONArray("data");
                // Without a "data" array, data stays null rather than becoming an empty list.
                if (array != null) {
                    bean.data = new ArrayList<MenuEntity>();
                    for (int i = 0; i < array.length(); i++) {
                        // optJSONObject yields null for a non-object element, and the next lines
                        // dereference it; the resulting exception reaches the catch, and the whole
                        // bean becomes null.
                        JSONObject jobj = array.optJSONObject(i);
                        MenuEntity menudata = new MenuEntity();
                        menudata.name = jobj.optString("name");
                        menudata.type = jobj.optString("type");
                        menudata.selected = jobj.optInt("selected");
                        JSONArray jlist = jobj.optJSONArray("list");
                        // A group without a "list" array keeps list as null, not as an empty list.
                        if (jlist != null) {
                            menudata.list = new ArrayList<DataEntity>();
                            for (int j = 0; j < jlist.length(); j++) {
                                DataEntity item;
                                JSONObject obj = jlist.optJSONObject(j);
                                // Inner entries that are not JSON objects are skipped instead of
                                // failing the parse, so menudata.list can be shorter than the
                                // "list" array.
                                if (obj != null) {
                                    item = new DataEntity();
                                    item.uid = obj.optString("uid");
                                    item.name = obj.optString("name");
                                    item.api = obj.optString("api");
                                    menudata.list.add(item);
                                }
                            }
                        }
                        bean.data.add(menudata);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean = null;
            }
        }
        return bean;
    }

    public static class MenuEntity implements Serializable {
        /**
         * getBean does not read position, so it stays 0 after parsing.
         */
        public int position;
        public String name;
        public String type;
        public int selected;
        public List<DataEntity> list;
    }

    public static class DataEntity implements Serializable {
        public String uid;
        public String name;
        public String api;
    }
}
