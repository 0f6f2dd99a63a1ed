/*
 * Parses a page of chat messages: block flags for both sides, a last_id cursor string and a
 * msglist array converted into MsglistEntity objects. Each message is inserted at index 0 as it is
 * read, so the resulting list runs in the reverse of the JSON order. Empty input or any exception
 * yields null.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBean extends ContentBean {
    public int errcode;
    public String errmsg;
    public DataEntity data;

    public static MessageBean getBean(String json) {
        MessageBean bean = null;
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The bean exists only once the JSON parses, but an exception inside the loop would
            // still leave it set, so the catch resets it.
            bean = new MessageBean();
            bean.errcode = jsonObject.optInt("errcode");
            bean.errmsg = jsonObject.optString("errmsg");
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj != null) {
                bean.data = new DataEntity();
                bean.data.hisblock = dataObj.optInt("hisblock");
                bean.data.myblock = dataObj.optInt("myblock");
                bean.data.last_id = dataObj.optString("last_id");
                JSONArray array = dataObj.optJSONArray("msglist");
                if (array != null) {
                    bean.data.msglist = new ArrayList<DataEntity.MsglistEntity>();
                    for (int i = 0; i < array.length(); i++) {
                        DataEntity.MsglistEntity msg = new DataEntity.MsglistEntity();
                        // The cast throws for a non-object element, and a null element fails on
                        // the next line; either way the catch returns null for the whole page.
                        JSONObject msgObj = (JSONObject) array.opt(i);
                        msg.msgid = msgObj.optString("msgid");
                        // ctime is read as a long, so a missing or non-numeric value gives 0.
                        msg.ctime = msgObj.optLong("ctime");
                        msg.msgtype = msgObj.optString("msgtype");
                        msg.text = msgObj.optString("text");
                        msg.avatar = msgObj.optString("avatar");
                        msg.fromme = msgObj.optInt("fromme");
                        msg.imgurl = msgObj.optString("imgurl");
                        // state is not read from the JSON; every parsed message is given -1.
                        msg.state = -1;
                        // Prepending reverses the order: JSON [a, b, c] produces msglist [c, b,
                        // a].
                        bean.data.msglist.add(0, msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    public static class DataEntity implements Serializable {
        public int hisblock;
        public int myblock;
        public String last_id;
        public List<MsglistEntity> msglist;

        public static class MsglistEntity implements Serializable {
            public String msgid;
            public long ctime;
            public String msgtype;
            public String text;
            public String avatar;
            public int fromme;
            public String imgurl;
            public int state;
        }
    }
}
