/*
 * Parses a JSON response into a ZhiKuDetailPayBean whose DataEntity carries the payment parameters
 * returned by the server: app and partner ids, prepay id, package, nonce, timestamp and signature,
 * all as strings. getBean returns null on empty input or when parsing throws, and leaves data null
 * when the "data" object is absent. Each field falls back to "" when its key is missing.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ZhiKuDetailPayBean extends ContentBean {
    public int errcode;
    public String errmsg;
    public DataEntity data;

    public static ZhiKuDetailPayBean getBean(String jsonStr){
        if(StringUtils.isEmpty(jsonStr)) return null;
        ZhiKuDetailPayBean bean = null;
        try{
            bean = new ZhiKuDetailPayBean();
            JSONObject rootObj = new JSONObject(jsonStr);
            bean.errcode = rootObj.optInt("errcode");
            bean.errmsg = rootObj.optString("errmsg");
            JSONObject dataObj = rootObj.optJSONObject("data");
            if(dataObj != null){
                DataEntity dataEntity = new DataEntity();
                dataEntity.prepayid = dataObj.optString("prepayid");
                dataEntity.appid = dataObj.optString("appid");
                dataEntity.partnerid = dataObj.optString("partnerid");
                // The JSON key "package" is stored in packagea because package is a reserved word
                // in Java and cannot name a field.
                dataEntity.packagea = dataObj.optString("package");
                dataEntity.noncestr = dataObj.optString("noncestr");
                // timestamp is kept as a string; a numeric value arrives in its text form via
                // optString, so no precision is lost to int parsing.
                dataEntity.timestamp = dataObj.optString("timestamp");
                dataEntity.sign = dataObj.optString("sign");
                bean.data = dataEntity;
            }
        }catch (Exception e){
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    public static class DataEntity implements Serializable{
        public String appid;//	String	应用id
        public String noncestr;//	String	32位字符串
        public String packagea;//	String	扩展字段
        public String partnerid;//	String	商户id
        public String prepayid;//	String	统一下单成功后得到的prepay_id
        public String sign;//	String	签名内容(签名方法见PAY文档)
        public String timestamp;//	String	时间戳
    }
}
