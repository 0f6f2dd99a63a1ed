/*
 * Parses a response whose data object holds a users array. Each user's uid, nickname, profile,
 * avatar and followed value becomes a UsersEntity.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunitySubBean extends ContentBean {

    public int errcode;
    public DataEntity data;
    public String errmsg;

    public static CommunitySubBean getBean(String result) {
        CommunitySubBean mItem = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                CommunitySubBean b = new CommunitySubBean();
                JSONObject jsonObject = new JSONObject(result);
                b.errcode = jsonObject.optInt("errcode");
                b.errmsg = jsonObject.optString("errmsg");
                JSONObject o = jsonObject.optJSONObject("data");
                if (o != null) {
                    b.data = new DataEntity();
                    // The users list is created before reading, so a data object that parses
                    // always yields a non-null list, which is empty when the array has no entries.
                    b.data.users = new ArrayList<>();
                    JSONArray ao = o.optJSONArray("users");
                    // data must contain a users array: if it is missing, ao is null, the length
                    // call throws, and getBean returns null for the whole response.
                    for (int i = 0; i < ao.length(); i++) {
                        DataEntity.UsersEntity ue = new DataEntity.UsersEntity();
                        JSONObject oo = (JSONObject) ao.opt(i);
                        ue.uid = oo.optString("uid");
                        ue.nickname = oo.optString("nickname");
                        ue.profile = oo.optString("profile");
                        ue.headimgurl = oo.optString("headimgurl");
                        // followed is read with optInt and is 0 when absent, in the same way as
                        // AuthorEntity.followed.
                        ue.followed = oo.optInt("followed");
                        b.data.users.add(ue);
                    }
                }
                mItem = b;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mItem;
    }

    public static class DataEntity implements Serializable {
        public List<UsersEntity> users;

        public static class UsersEntity implements Serializable {

            public String uid;
            public String nickname;
            public String profile;
            public String headimgurl;
            public int followed;
        }
    }
}
