/*
 * Parses the response for one news article: the error fields plus a data object describing the
 * document, its author, counters, share settings, an optional video and an image list. The
 * DataEntity is filled completely in a local variable and only then attached to the bean. Empty
 * input or any exception returns null.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class NewsContentBean extends ContentBean {
    public int errcode;
    public String errmsg;
    public DataEntity data;
    /**
     * getBean does not set type, so it stays null after parsing.
     */
    public String type;

    public static NewsContentBean getBean(String json) {
        NewsContentBean bean = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                bean = new NewsContentBean();
                JSONObject jsonObject = new JSONObject(json);
                bean.errcode = jsonObject.optInt("errcode");
                bean.errmsg = jsonObject.optString("errmsg");
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj != null) {
                    DataEntity data = new DataEntity();
                    // sharecount, favorcount and replycount are kept as strings as optString
                    // returns them, so a numeric JSON value arrives in text form; for example, 12
                    // becomes "12".
                    data.sharecount = dataObj.optString("sharecount");
                    data.docid = dataObj.optString("docid");
                    data.uid = dataObj.optString("uid");
                    data.title = dataObj.optString("title");
                    data.summary = dataObj.optString("summary");
                    data.author = dataObj.optString("author");
                    data.ptime = dataObj.optString("ptime");
                    data.favorcount = dataObj.optString("favorcount");
                    data.replycount = dataObj.optString("replycount");
                    // favored and followed are read with optInt, so a missing key gives 0.
                    data.favored = dataObj.optInt("favored");
                    data.followed = dataObj.optInt("followed");
                    data.url = dataObj.optString("url");
                    data.flag = dataObj.optString("flag");

                    // barrages_state and the later int fields (replyneed, replystat, sharestat)
                    // also default to 0 when absent.
                    data.barrages_state = dataObj.optInt("barrages_state");

                    data.flagid = dataObj.optString("flagid");
                    data.replyneed = dataObj.optInt("replyneed");
                    data.replystat = dataObj.optInt("replystat");
                    data.shareicon = dataObj.optString("shareicon");

                    data.sharestat = dataObj.optInt("sharestat");
                    data.headimgurl = dataObj.optString("headimgurl");
                    data.video = dataObj.optString("video");
                    data.video_duration = dataObj.optString("video_duration");
                    // The imglist array, or null when the key is absent or is not an array, is
                    // handed to StringUtils.toStringList for conversion.
                    data.imglist = StringUtils.toStringList(dataObj.optJSONArray("imglist"));
                    bean.data = data;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean = null;
            }
        }
        return bean;
    }

    public static class DataEntity implements Serializable {
        public String sharecount;
        public String docid;
        public String uid;
        public String title;
        public String summary;
        public String author;
        public String ptime;
        public String favorcount;
        public String replycount;
        public int favored;
        public int followed;
        public String url;
        public String flag;
        public int barrages_state;

        public String flagid;
        public int replyneed;
        public int replystat;
        public String shareicon;
        public String headimgurl;
        public int sharestat;
        public String video;//视频字段
        public String video_duration;//视频时长
        /**
         * getBean does not read imgstyle or report, so both stay 0 after parsing.
         */
        public int imgstyle;
        public int report;
        public List<String> imglist;
    }
}
