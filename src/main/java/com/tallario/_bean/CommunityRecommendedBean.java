/*
 * Parses a JSON text of the shape {"data": [{"uid", "nickname", "headimgurl"}, ...]} into a bean
 * whose list holds one DataEntity per array element, in order.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The community's recommended users, read from the server's answer.
 */
public class CommunityRecommendedBean extends ContentBean {

    /**
     * Never null: it starts empty and only getBean adds to it.
     */
    private List<DataEntity> data = new ArrayList<>();

    /**
     * Returns null when StringUtils.isEmpty rejects the input or the text is not a JSON object.
     * Because the bean is created before the loop, an error on an element returns a bean holding
     * only the users read before it.
     */
    public static CommunityRecommendedBean getBean(String result) {
        CommunityRecommendedBean bean = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                bean = new CommunityRecommendedBean();
                // A missing or non-array data gives an empty list rather than an error.
                JSONArray users = jsonObject.optJSONArray("data");
                for (int i = 0; users != null && i < users.length(); i++) {
                    JSONObject o = users.getJSONObject(i);
                    DataEntity entity = new DataEntity();
                    // optString gives a default for a missing key, so an incomplete element still
                    // yields an entity.
                    entity.uid = o.optString("uid");
                    entity.nickname = o.optString("nickname");
                    entity.headimgurl = o.optString("headimgurl");
                    bean.data.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Its fields are set only by getBean; it has no setters.
     */
    public static class DataEntity implements Serializable {
        private String uid;
        private String nickname;
        private String headimgurl;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }
    }
}
