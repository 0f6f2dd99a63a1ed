/*
 * Plain data holder for a list of feed entries. Each entry keeps a nickname, title, digest, image
 * URLs and several integer fields for likes and subscription, with no parsing logic.
 */
package com.tallario.bean;

import java.util.List;

public class Test {

    public List<ListEntity> list;

    public static class ListEntity {

        public String nickname;
        public int ptime;
        public String digest;
        public String title;
        public int islike;
        public int docid;
        public int imgstyle;
        public int likenum;
        public int uid;
        public List<String> imglist;
        public int issubscribe;
        public String headimgurl;
    }
}
