/*
 * Parses a JSON response into a ThemeBean: errcode, errmsg and a list of DataEntity groups, each
 * with a size string, an optional tag and a list of HomeItem documents. getBean builds everything
 * in one pass. It returns null on empty input or on any exception, including a data element, tag
 * or docs value of the wrong JSON type. Each document is handed to HomeItem.getItem, so how a
 * single item is read is left to that call.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeBean extends ContentBean {
    public int errcode;// 	Int (0: 正确 -1: 错误)
    public String errmsg;// 	String
    public List<DataEntity> data;

    public static ThemeBean getBean(String jsonStr) {
        if (StringUtils.isEmpty(jsonStr)) return null;
        // themeBean is created inside the try and reset to null in the catch, so a failure after
        // some fields were set still yields null rather than a partial bean.
        ThemeBean themeBean = null;
        try {
            themeBean = new ThemeBean();
            JSONObject rootObj = new JSONObject(jsonStr);
            themeBean.errcode = rootObj.optInt("errcode");
            themeBean.errmsg = rootObj.optString("errmsg");
            JSONArray dataArray = rootObj.optJSONArray("data");
            if(dataArray != null){
                themeBean.data = new ArrayList<>();
                for(int i = 0; i < dataArray.length(); ++i){
                    DataEntity dataEntity = new DataEntity();
                    // The cast throws for an element that is not a JSON object, which ends in the
                    // catch and a null result for the whole response.
                    JSONObject arrayDataJsonObjRoot = (JSONObject) dataArray.opt(i);
                    // size is kept as a string; a missing key gives "" and a numeric value gives
                    // its text, e.g. 12 becomes "12".
                    dataEntity.size = arrayDataJsonObjRoot.optString("size");
                    JSONObject tagObj = (JSONObject) arrayDataJsonObjRoot.opt("tag");
                    // tag stays null when the key is absent, so readers of DataEntity must check
                    // it.
                    if(tagObj != null){
                        DataEntity.TagEntity tagEntity = new DataEntity.TagEntity();
                        tagEntity.cateid = tagObj.optString("cateid");
                        tagEntity.name = tagObj.optString("name");
                        tagEntity.titleimg = tagObj.optString("titleimg");
                        dataEntity.tag = tagEntity;
                    }
                    // listEntities stays null when "docs" is absent. When it is present, items
                    // keep JSON order, and whatever getItem returns is added without a null check.
                    JSONArray docsArray = (JSONArray) arrayDataJsonObjRoot.opt("docs");
                    if(docsArray != null){
                        dataEntity.listEntities = new ArrayList<>();
                        for(int d = 0; d < docsArray.length(); ++d){
                            JSONObject doc = docsArray.optJSONObject(d);
                            HomeItem homeItem = HomeItem.getItem(doc);
                            dataEntity.listEntities.add(homeItem);
                        }
                    }
                    themeBean.data.add(dataEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            themeBean = null;
        }
        return themeBean;
    }

    public static class DataEntity implements Serializable {
        public String size;//: 文章个数
        public TagEntity tag;//:     简单课程分类
        public List<HomeItem> listEntities;//:  课程内容列表

        public static class TagEntity implements Serializable {
            public String cateid;//:  课程分类ID
            public String name;//:    课程分类名字
            public String titleimg;//:   课程封面地址
        }
    }

}
