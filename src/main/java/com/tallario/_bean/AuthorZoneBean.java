/*
 * Parses an author-zone JSON response into this bean: the top-level errcode and errmsg, then an
 * optional data object. That object carries a share icon, a selected value, an author profile, and
 * two arrays that become HomeItem and HomeNavigationItem lists through their own getItem parsers.
 * Missing keys leave fields at their defaults: 0, an empty string, or a null object or list.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorZoneBean extends ContentBean {

    public int errcode;
    public DataEntity data;
    public String errmsg;

    /**
     * Returns null for empty input or for any exception while parsing; otherwise it returns a bean
     * even when errcode reports an error, so callers must check both null and errcode.
     */
    public static AuthorZoneBean getBean(String result) {
        AuthorZoneBean mItem = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                AuthorZoneBean b = new AuthorZoneBean();
                b.errcode = jsonObject.optInt("errcode");
                b.errmsg = jsonObject.optString("errmsg");
                JSONObject jb = jsonObject.optJSONObject("data");
                if (jb != null) {
                    DataEntity d = new DataEntity();
                    d.shareicon = jb.optString("shareicon");
                    JSONObject or = jb.optJSONObject("author");
                    JSONArray or2 = jb.optJSONArray("docs");
                    JSONArray or3 = jb.optJSONArray("nav");
                    // optInt yields 0 when selected is missing or not a number.
                    d.selected = jb.optInt("selected");
                    if (or != null) {
                        DataEntity.AuthorEntity au = new DataEntity.AuthorEntity();
                        au.uid = or.optString("uid");
                        au.nickname = or.optString("nickname");
                        au.headimgurl = or.optString("headimgurl");
                        au.profile = or.optString("profile");
                        au.verify_flag = or.optString("verify_flag");
                        // followed and docnum are read as ints, while praisecount and pvcount are
                        // kept as strings.
                        au.followed = or.optInt("followed");

                        au.url = or.optString("url");
                        au.docnum = or.optInt("docnum");
                        au.praisecount = or.optString("praisecount");
                        au.pvcount = or.optString("pvcount");
                        au.member_uid = or.optString("member_uid");
                        d.author = au;
                    }
                    // A docs key with an empty array gives an empty list, while a missing key
                    // leaves docs null; navs behaves the same way below.
                    if (or2 != null) {
                        d.docs = new ArrayList<>();
                        for (int i = 0; i < or2.length(); i++) {
                            // optJSONObject returns null for an element that is not an object, and
                            // that null is passed on to HomeItem.getItem as is.
                            JSONObject o = or2.optJSONObject(i);
                            HomeItem item = HomeItem.getItem(o);
                            d.docs.add(item);
                        }
                    }
                    if (or3 != null) {
                        d.navs = new ArrayList<>();
                        for (int i = 0; i < or3.length(); i++) {
                            JSONObject o = or3.optJSONObject(i);
                            HomeNavigationItem item = HomeNavigationItem.getItem(o);
                            d.navs.add(item);
                        }
                    }
                    // data is attached only when the response has a data object; without one,
                    // b.data stays null.
                    b.data = d;
                }
                mItem = b;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mItem;
    }

    public static class DataEntity implements Serializable {

        public String shareicon;
        public int selected;
        public AuthorEntity author;
        public List<HomeItem> docs;
        public List<HomeNavigationItem> navs;

        public static class AuthorEntity implements Serializable {

            public String uid;
            public String nickname;
            public String headimgurl;
            public String profile;
            public String verify_flag;
            public int followed;
            public String url;
            public int docnum;
            public String praisecount;
            public String pvcount;
            public String member_uid;
        }

    }
}
