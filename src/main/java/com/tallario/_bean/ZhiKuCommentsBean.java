/*
 * Parses a JSON response into a ZhiKuCommentsBean: errcode, errmsg and a list of comment entries,
 * each with report id, text, score, time, avatar and user name held as strings. getBean returns
 * null on empty input or on any exception. data is null when "data" is missing or not an array,
 * and otherwise holds one entry per element in order.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhiKuCommentsBean extends ContentBean{
    public int errcode ;//	0(正确) -1(错误)
    public String errmsg;//	String
    public List<DataEntity> data ;

    public static ZhiKuCommentsBean getBean(String jsonStr){
        ZhiKuCommentsBean comments = null;
        // The empty check runs before the try, so empty input returns at once without creating a
        // bean.
        if(StringUtils.isEmpty(jsonStr)) return null;
        try{
            JSONObject rootObj = new JSONObject(jsonStr);
            comments = new ZhiKuCommentsBean();
            comments.errcode = rootObj.optInt("errcode");
            comments.errmsg = rootObj.optString("errmsg");
            JSONArray dataArray = rootObj.optJSONArray("data");
            if( dataArray != null){
                comments.data = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    DataEntity dataEntity = new DataEntity();
                    // A non-object element makes this cast throw, and the catch then returns null
                    // for the whole response.
                    JSONObject arrayDataObj = (JSONObject) dataArray.opt(i);
                    dataEntity.reportid = arrayDataObj.optString("reportid");
                    dataEntity.comment = arrayDataObj.optString("comment");
                    // score is kept as text; optString turns a JSON number into its string form,
                    // e.g. 4 becomes "4", and a missing key gives "".
                    dataEntity.score = arrayDataObj.optString("score");
                    dataEntity.ctime = arrayDataObj.optString("ctime");
                    dataEntity.avatar = arrayDataObj.optString("avatar");
                    dataEntity.username = arrayDataObj.optString("username");
                    comments.data.add(dataEntity);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            comments = null;
        }
        return comments;
    }

    /**
     * Plain holder with no logic; every field is a string filled only by getBean.
     */
    public static class DataEntity{
        public String reportid;//	String	课程ID
        public String comment;//	String	评论内容
        public String score;//	String	评分
        public String ctime;//	String	创建时间
        public String avatar;//	String	头像地址
        public String username;//	String	真实名字或者昵称
    }

}
