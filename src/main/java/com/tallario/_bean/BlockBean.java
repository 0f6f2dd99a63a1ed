/*
 * Parses a block-status response: errcode, errmsg and, when a data object is present, its isblock
 * integer.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BlockBean extends ContentBean {

    public int errcode;
    public DataEntity data;
    public String errmsg;

    /**
     * Returns null on empty input or a parse error. A missing isblock reads as 0, and a missing
     * data object leaves data null, so callers must check data before reading isblock.
     */
    public static BlockBean getBean(String result) {
        BlockBean mItem = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                BlockBean b = new BlockBean();
                b.errcode = jsonObject.optInt("errcode");
                b.errmsg = jsonObject.optString("errmsg");
                JSONObject jb = jsonObject.optJSONObject("data");
                if (jb != null) {
                    DataEntity d = new DataEntity();
                    d.isblock = jb.optInt("isblock");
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

        public int isblock;
    }
}
