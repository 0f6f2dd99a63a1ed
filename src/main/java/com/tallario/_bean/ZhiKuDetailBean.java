/*
 * Parses a JSON response into a ZhiKuDetailBean whose single DataEntity holds the details of one
 * item: text fields, prices and URLs, pay and file-sign flags, three integer states, a list of
 * outlinks and one reportlist link. getBean returns null for empty input or when the outer parse
 * throws, and leaves data null when the "data" object is absent. The integer fields and the
 * outlinks each have their own try block, so bad values there fall back to defaults instead of
 * discarding the whole bean. Outlinks and reportlist share the nested TagEntity type, each filling
 * only some of its fields.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhiKuDetailBean extends ContentBean {
    public int errcode;
    public String errmsg;
    public DataEntity data;

    public static ZhiKuDetailBean getBean(String jsonStr) {
        if (StringUtils.isEmpty(jsonStr)) return null;
        ZhiKuDetailBean bean = null;
        try {
            bean = new ZhiKuDetailBean();
            JSONObject rootObj = new JSONObject(jsonStr);
            bean.errcode = rootObj.optInt("errcode");
            bean.errmsg = rootObj.optString("errmsg");
            JSONObject dataObj = rootObj.optJSONObject("data");
            if(dataObj != null){
                DataEntity dataEntity = new DataEntity();
                dataEntity.title = dataObj.optString("title");
                dataEntity.reportid = dataObj.optString("reportid");
                // StringUtils.toStringList receives null here when "imglist" is missing or not an
                // array.
                dataEntity.imglist = StringUtils.toStringList(dataObj.optJSONArray("imglist"));
                dataEntity.freetrials_size = dataObj.optString("freetrials_size");
                dataEntity.basic_size = dataObj.optString("basic_size");
                dataEntity.whole_size = dataObj.optString("whole_size");
                dataEntity.freetrials = dataObj.optString("freetrials");
                dataEntity.summary = dataObj.optString("summary");
                dataEntity.uid = dataObj.optString("uid");
                dataEntity.nickname = dataObj.optString("nickname");
                dataEntity.headimgurl = dataObj.optString("headimgurl");
                dataEntity.catename = dataObj.optString("catename");
                dataEntity.paycount = dataObj.optString("paycount");
                dataEntity.cateid = dataObj.optString("cateid");
                dataEntity.enter_type = dataObj.optString("enter_type");
                dataEntity.titleimg = dataObj.optString("titleimg");
                dataEntity.basic_url = dataObj.optString("basic_url");
                // commentcount is filled from the "replycount" key, so renaming either the field
                // or the key must keep this mapping.
                dataEntity.commentcount = dataObj.optString("replycount");
                dataEntity.basic_price = dataObj.optString("basic_price");
                dataEntity.whole_url = dataObj.optString("whole_url");
                dataEntity.shareurl = dataObj.optString("shareurl");
                dataEntity.whole_price = dataObj.optString("whole_price");
                dataEntity.ptime = dataObj.optString("ptime");
                try {
                    // optString returns "" for a missing key, which parseInt rejects, so a missing
                    // replystate becomes 0. "1" parses to 1, a JSON number 2 becomes "2" and then
                    // 2, but 1.0 becomes "1.0" and falls back to 0.
                    dataEntity.replystate = Integer.parseInt(dataObj.optString("replystate"));
                } catch (NumberFormatException e) {
                    dataEntity.replystate = 0;
                }
                try {
                    dataEntity.replyneed = Integer.parseInt(dataObj.optString("replyneed"));
                } catch (NumberFormatException e) {
                    // replyneed falls back to 1 rather than 0 when the value is missing or not an
                    // integer.
                    dataEntity.replyneed = 1;
                }
                try {
                    // This block catches any Exception, not only NumberFormatException, and falls
                    // back to 0. For example, "4.5" fails parseInt and yields 0.
                    dataEntity.score = Integer.parseInt(dataObj.optString("score"));
                } catch (Exception e) {
                    dataEntity.score = 0;
                }
                dataEntity.whole_pay_status = dataObj.optString("whole_pay_status");
                dataEntity.basic_pay_status = dataObj.optString("basic_pay_status");
                dataEntity.whole_file_sign = dataObj.optString("whole_file_sign");
                dataEntity.basic_file_sign = dataObj.optString("basic_file_sign");
                dataEntity.free_file_sign = dataObj.optString("free_file_sign");
                dataEntity.tags = dataObj.optString("tags");
                try{
                    // optString renders an array value as its JSON text, and the length test skips
                    // short values. "[]" is 2 characters and "[{}]" is 4, so both leave outlinks
                    // null.
                    String outlinks = dataObj.optString("outlinks");
                    if(outlinks != null && outlinks.length() > 4){//此key值可能为s[]或[]
                        // If the value passed the length test but is not an array (for example a
                        // longer string), this cast throws. The inner catch then sets outlinks to
                        // null while the rest of the item is still parsed.
                        JSONArray outlinksArray = (JSONArray) dataObj.opt("outlinks");
                        if(outlinksArray != null){
                            dataEntity.outlinks = new ArrayList<>();
                            for(int i = 0; i < outlinksArray.length(); ++i){
                                DataEntity.TagEntity outlink = new DataEntity.TagEntity();
                                // An element that is not an object gives null here, so the
                                // following read throws into the same inner catch, which drops any
                                // outlinks already collected.
                                JSONObject o = outlinksArray.optJSONObject(i);
                                outlink.docid = o.optString("docid");
                                outlink.title = o.optString("title");
                                outlink.titleimg = o.optString("titleimg");
                                outlink.imglist = StringUtils.toStringList(o.optJSONArray("imglist"));
                                outlink.linkurl = o.optString("linkurl");
                                outlink.flag = o.optString("flag");
                                outlink.summary = o.optString("summary");
                                dataEntity.outlinks.add(outlink);
                            }
                        }
                    }
                }catch(Exception e){
                    dataEntity.outlinks = null;
                    e.printStackTrace();
                }

                // reportlist is set only when the key is an object, and only title, linkurl and
                // flag are copied; its other TagEntity fields stay null.
                JSONObject repotlistObj = dataObj.optJSONObject("reportlist");
                if(repotlistObj != null){
                    dataEntity.reportlist = new DataEntity.TagEntity();
                    DataEntity.TagEntity reportlistTagEntity = new DataEntity.TagEntity();
                    reportlistTagEntity.title = repotlistObj.optString("title");
                    reportlistTagEntity.linkurl = repotlistObj.optString("linkurl");
                    reportlistTagEntity.flag = repotlistObj.optString("flag");
                    dataEntity.reportlist = reportlistTagEntity;
                }

                // data is assigned only after every field is read. On an outer exception the catch
                // also nulls the bean, so nothing partial is kept.
                bean.data = dataEntity;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    /**
     * Prices, sizes, counts, pay states and file signs are kept as the strings sent. Only
     * replystate, replyneed and score are parsed to int.
     */
    public static class DataEntity implements Serializable {
        public String title;//	String	课程名称
        public String reportid;//	String	课程ID
        public List<String> imglist;//	String[]	图片列表
        public String freetrials_size;//	String	试读文字数量
        public String basic_size;//	String	精要文字数量
        public String whole_size;//	String	专家文字数量
        public String freetrials;//	String	试读文字
        public String summary;//	String	摘要
        public String uid;//	String	专家ID
        public String nickname;//	String	专家昵称
        public String headimgurl;//	String	头像地址
        public String catename;//	String	分类名称
        public String paycount;//	String	购买历史统计
        public String cateid;//	String	分类ID
        public String enter_type;//	String	入口类型
        public String titleimg;//	String	课程封面
        public String basic_url;//	String	精要内容文件地址
        public String commentcount;//	String	评论总数
        public String basic_price;//	String	精要料格
        public String whole_url;//	String	专家内容文件地址
        public String shareurl;//	String	课程分享HTML地址
        public String whole_price;//	String	专家价格
        public String ptime;
        public int replystate;//	Int	是否已点评
        public int replyneed;//	Int	是否需要点评
        public int score;//	Int	打分数, 0(未打分)
        public String whole_pay_status;//	String	专家购买状态 0 未支付， 1已支付
        public String basic_pay_status;//	String	精要购买状态 0未支付，1已支付
        public String whole_file_sign;//	String	专家版文件加密标志
        public String basic_file_sign;//	String	精要版文件加密标志
        public String free_file_sign;//	String	试读版文件加密标志
        public String tags;//	String	标签
        public List<TagEntity> outlinks;
        public TagEntity reportlist;


        /**
         * Shared shape for the outlink entries and the reportlist link: outlinks fill all seven
         * fields, reportlist only three.
         */
        public static class TagEntity implements Serializable{
            public String docid;//	String	课程ID
            public String title;//	String	名称
            public String titleimg;//	String	封面地址
            public List<String> imglist;//	String[]	图片
            public String linkurl;//	String	跳转地址
            public String flag;//	String	客户端跳转标识
            public String summary;
        }
    }

}
