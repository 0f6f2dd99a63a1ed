/*
 * Parses a JSON response into a ZhiKuSub1Bean: errcode and errmsg come from the top level. Each
 * element of "data" becomes one DataEntity carrying flag, name, cateid, interval and TagEntity
 * rows built from its "list" array. Row fields are read with optString, so absent keys become
 * empty strings. score is the only row field converted to a number, and it falls back to 0 when it
 * is not an integer. Any other exception discards the bean, and getBean returns null.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhiKuSub1Bean extends ContentBean {
    public int errcode;
    public String errmsg;
    public List<DataEntity> data;


    public static ZhiKuSub1Bean getBean(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        ZhiKuSub1Bean itemResult = null;
        try {
            itemResult = new ZhiKuSub1Bean();
            JSONObject jsonObj = new JSONObject(json);
            itemResult.errcode = jsonObj.optInt("errcode");
            itemResult.errmsg = jsonObj.optString("errmsg");
            // Without a "data" array the bean is still returned, with data left null.
            JSONArray jsonArr = jsonObj.optJSONArray("data");
            if (jsonArr != null) {
                itemResult.data = new ArrayList<>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    DataEntity listTitle = new DataEntity();
                    JSONObject dataObj = (JSONObject) jsonArr.opt(i);
                    listTitle.flag = dataObj.optString("flag");
                    listTitle.name = dataObj.optString("name");
                    listTitle.cateid = dataObj.optString("cateid");
                    // optInt falls back to 3 when "interval" is absent or not numeric, so every
                    // entity built here gets 3 rather than the field's declared default of 2.
                    listTitle.interval=dataObj.optInt("interval",3);
                    JSONArray listObj = (JSONArray) dataObj.opt("list");
                    if(listObj!=null){
                        listTitle.listEntities=new ArrayList<DataEntity.TagEntity>();
                        for(int j=0;j<listObj.length();j++){
                            DataEntity.TagEntity     tagEntity =new  DataEntity.TagEntity();

                            // optJSONObject yields null for a non-object element; the reads below
                            // then throw NullPointerException, and the outer catch turns that into
                            // a null bean.
                            JSONObject    object= listObj.optJSONObject(j);
                            tagEntity.reportid =object.optString("reportid");
                            tagEntity.title =object.optString("title");
                            tagEntity.titleimg =object.optString("titleimg");
                            tagEntity.whole_price =object.optString("whole_price");
                            tagEntity.linkurl =object.optString("linkurl");
                            try {
                                // optString gives an empty string for a missing score, and
                                // parseInt rejects that, so a missing, empty or non-integer score
                                // such as "4.5" ends up as 0, while "7" becomes 7.
                                tagEntity.score=Integer.parseInt(object.optString("score"));
                            }catch (NumberFormatException e){
                                tagEntity.score=0;
                            }
                            tagEntity.tags =object.optString("tags");
                            listTitle.listEntities.add(tagEntity);
                        }
                    }
                    itemResult.data.add(listTitle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            itemResult = null;
        }
        return itemResult;
    }

    public static class  DataEntity implements Serializable {

        public  List<TagEntity> listEntities;

        public String flag;
        public String name;
        public String cateid;
        /**
         * This default of 2 only survives on DataEntity objects created outside getBean, since
         * getBean always assigns interval.
         */
        public int interval=2;

        public static class  TagEntity implements Serializable{
            public String reportid;
            public String title;
            public String titleimg;
            public String whole_price;
            public String linkurl;
            public int score;
            public String tags;
        }
    }
}
