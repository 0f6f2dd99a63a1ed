/*
 * Parses a JSON response into a ZhiKuOrderBean: errcode, errmsg and a list of order entries, each
 * with title, ids, basic and whole URLs and prices, pay states and file-sign flags. getBean
 * returns null for empty input or any exception during parsing, including a non-object element in
 * "data". Otherwise it returns one DataEntity per element, in order. Only replystate is converted
 * to an int; every other field keeps the string form given by optString.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhiKuOrderBean extends ContentBean {
    public int errcode ;// 	Int (0: 正确 -1: 错误)
    public String errmsg;// 	String
    public List<DataEntity> data;

    public static ZhiKuOrderBean getBean(String jsonStr){
        ZhiKuOrderBean bean = null;
        // The empty check comes before the try, so empty input returns without creating a bean.
        if(StringUtils.isEmpty(jsonStr)) return null;
        try{
            bean = new ZhiKuOrderBean();
            JSONObject rootObj = new JSONObject(jsonStr);
            bean.errcode = rootObj.optInt("errcode");
            bean.errmsg = rootObj.optString("errmsg");
            JSONArray dataArray = rootObj.optJSONArray("data");
            if(dataArray != null){
                bean.data = new ArrayList<>();
                for(int i = 0; i < dataArray.length(); ++i){
                    DataEntity dataEntity = new DataEntity();
                    // The cast throws for a non-object element; the catch then discards the whole
                    // bean, not just this entry.
                    JSONObject arrayDataObj = (JSONObject) dataArray.opt(i);
                    dataEntity.title = arrayDataObj.optString("title");
                    dataEntity.enter_type = arrayDataObj.optString("enter_type");
                    dataEntity.reportid = arrayDataObj.optString("reportid");
                    dataEntity.titleimg = arrayDataObj.optString("titleimg");
                    dataEntity.basic_url = arrayDataObj.optString("basic_url");
                    dataEntity.basic_price = arrayDataObj.optString("basic_price");
                    dataEntity.whole_url = arrayDataObj.optString("whole_url");
                    dataEntity.whole_price = arrayDataObj.optString("whole_price");
                    dataEntity.ptime = arrayDataObj.optString("ptime");
                    try{
                        // A missing or non-integer replystate becomes 0, because optString gives
                        // "" for a missing key and parseInt rejects it. "1" gives 1, while "1.0"
                        // gives 0. Only NumberFormatException is caught here.
                        dataEntity.replystate = Integer.parseInt(arrayDataObj.optString("replystate"));
                    }catch(NumberFormatException e){
                        dataEntity.replystate = 0;
                    }

                    // The file-sign and pay-status values are copied as raw strings, with no check
                    // on their values.
                    dataEntity.whole_file_sign = arrayDataObj.optString("whole_file_sign");
                    dataEntity.basic_file_sign = arrayDataObj.optString("basic_file_sign");
                    dataEntity.whole_pay_status = arrayDataObj.optString("whole_pay_status");
                    dataEntity.basic_pay_status = arrayDataObj.optString("basic_pay_status");

                    bean.data.add(dataEntity);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    /**
     * Uses the same key names as ZhiKuDetailBean.DataEntity for the fields they share, and parses
     * replystate the same way with the same 0 default.
     */
    public static class DataEntity implements Serializable{
        public String title;//	String	课程名称
        public String enter_type;//	String	入口类型
        public String reportid;//	String	课程ID
        public String titleimg;//	String	课程封面
        public String basic_url;//	String	精要内容文件地址
        public String basic_price;//	String	精要料格
        public String whole_url;//	String	专家内容文件地址
        public String whole_price;//	String	专家价格
        public String ptime;
        public int replystate;//	Int	是否已点评
        public String whole_file_sign;//	String	专家版文件加密标志
        public String basic_file_sign;//	String	精要版文件加密标志
        public String whole_pay_status;//	String	专家购买状态 0 未支付， 1已支付
        public String basic_pay_status;//	String	精要购买状态 0未支付，1已支付

    }

}
