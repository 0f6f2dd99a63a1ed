/*
 * Parses a JSON response text into a ZhiKuReportBean holding an error code, a message and a list
 * of DataEntity groups, one per element of the "data" array. Each element of a group's "list"
 * array first goes through HomeItem.getItem. The entry then copies url, title, imglist and ptime
 * from that HomeItem, while reportid and titleimg are read straight from the raw JSON object. Any
 * exception while parsing makes getBean return null rather than a partly built bean.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhiKuReportBean extends ContentBean {
    public int errcode;
    public String errmsg;
    public List<DataEntity> data;

    public static ZhiKuReportBean getBean(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        ZhiKuReportBean itemResult = null;
        try {
            itemResult = new ZhiKuReportBean();
            JSONObject jsonObj = new JSONObject(json);
            itemResult.errcode = jsonObj.optInt("errcode");
            itemResult.errmsg = jsonObj.optString("errmsg");
            // A missing or non-array "data" key leaves data null rather than empty, so callers
            // must check it before iterating.
            JSONArray jsonArr = jsonObj.optJSONArray("data");
            if (jsonArr != null) {
                itemResult.data = new ArrayList<>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    DataEntity listTitle = new DataEntity();
                    // An element that is not a JSON object fails this cast with
                    // ClassCastException, which the outer catch turns into a null result for the
                    // whole response.
                    JSONObject dataObj = (JSONObject) jsonArr.opt(i);

                    JSONObject tagObj = (JSONObject) dataObj.opt("tag");
                    JSONArray listObj = (JSONArray) dataObj.opt("list");
                    if(listObj!=null){
                        listTitle.listEntities=new ArrayList<DataEntity.TagEntity>();
                        // each list item becomes one report entry
                        for(int j=0;j<listObj.length();j++){
                            JSONObject object = listObj.optJSONObject(j);
                            // Rows that HomeItem.getItem turns into null are skipped, so
                            // listEntities can hold fewer entries than the JSON list; for example,
                            // 5 rows with 1 rejected give 4 entries.
                            HomeItem itemEntity = HomeItem.getItem(object);
                            if (itemEntity == null) continue;
                            DataEntity.TagEntity entry = new DataEntity.TagEntity();
                            entry.url = itemEntity.url;
                            entry.title = itemEntity.title;
                            entry.reportid = object.optString("reportid");
                            entry.titleimg = object.optString("titleimg");
                            // toArray(new String[0]) allocates a fresh array sized to the list, so
                            // three images give a String[3].
                            entry.imglist = itemEntity.imglist.toArray(new String[0]);
                            entry.ptime = itemEntity.ptime;
                            listTitle.listEntities.add(entry);
                        }
                     }
                    // The group is added even when its "list" key is absent, in which case its
                    // listEntities stays null.
                    itemResult.data.add(listTitle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            itemResult = null;
        }
        return itemResult;
    }


    public static class DataEntity implements Serializable {
        public String type;
        public List<TagEntity> listEntities;

        public static class TagEntity implements Serializable {

            public String url;
            public String title;
            public String reportid;
            public String titleimg;
            public String[] imglist;
            public String ptime;
        }
    }



}
