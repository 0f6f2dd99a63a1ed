/*
 * Parses a JSON response into a ZxingLoginBean carrying errcode, errmsg and an optional DataEntity
 * whose single field is the integer close. Empty input or any exception while parsing yields null.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ZxingLoginBean extends ContentBean {


    public DataEntity data;
    public int errcode;
    public String errmsg;

    public static ZxingLoginBean getBean(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        ZxingLoginBean itemResult = null;
        try {
            itemResult = new ZxingLoginBean();
            JSONObject jsonObj = new JSONObject(json);

            itemResult.errcode = jsonObj.optInt("errcode");
            itemResult.errmsg = jsonObj.optString("errmsg");


            JSONObject dataObj =    jsonObj.optJSONObject("data");
            // data stays null when the response has no "data" object; close becomes 0 when its key
            // is absent or not numeric.
            if (dataObj != null) {
                itemResult.data=new DataEntity();
                itemResult.data.close=dataObj.optInt("close");

            }

        } catch (Exception e) {

            e.printStackTrace();
            itemResult = null;
        }
        return itemResult;
    }


    public static class DataEntity implements Serializable {

        public int close;
    }
}
