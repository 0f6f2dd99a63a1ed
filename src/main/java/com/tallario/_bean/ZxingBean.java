/*
 * Turns a JSON response into a ZxingBean with errcode, errmsg and, when a "data" object is
 * present, a DataEntity holding url, type, tpl and three integer values. Empty input and any parse
 * exception both give null.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ZxingBean extends ContentBean {

    public DataEntity data;
    public int errcode;
    public String errmsg;

    public static ZxingBean getBean(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        ZxingBean itemResult = null;
        try {
            itemResult = new ZxingBean();
            JSONObject jsonObj = new JSONObject(json);

            itemResult.errcode = jsonObj.optInt("errcode");
            itemResult.errmsg = jsonObj.optString("errmsg");


            // Without a "data" object the bean is still returned with data null, so callers must
            // check it before reading url or type.
            JSONObject dataObj = jsonObj.optJSONObject("data");
            if (dataObj != null) {
                itemResult.data = new DataEntity();

                itemResult.data.url = dataObj.optString("url");
                itemResult.data.type = dataObj.optString("type");
                // optInt yields 0 when jsbridge, nativepay or menushare is absent or not numeric,
                // so 0 cannot be told apart from a missing key.
                itemResult.data.jsbridge = dataObj.optInt("jsbridge");
                itemResult.data.nativepay = dataObj.optInt("nativepay");
                itemResult.data.tpl = dataObj.optString("tpl");
                itemResult.data.menushare = dataObj.optInt("menushare");


            }

        } catch (Exception e) {

            e.printStackTrace();
            itemResult = null;
        }
        return itemResult;
    }


    public static class DataEntity implements Serializable {

        public String url;
        public String type;
        public int jsbridge;
        public int nativepay;
        public String tpl;
        public int menushare;
    }
}
