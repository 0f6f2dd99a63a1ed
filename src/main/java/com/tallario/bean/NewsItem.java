package com.tallario.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Plain serializable holder with no parser. favored and followed are strings while replyneed and
 * replystat are ints.
 */
public class NewsItem implements Serializable {
	public String id;
	public String title;
	public String url;
	public String type;
	public String tag;
	public String ptime;
	public String source;
	public String docid;
	public String outUrl;

	public String uid;
	public String favored;
	public int replyneed;
	public String followed;
	public int replystat;

	public String nickname;
	public String headimgurl;
	public String imgstyle;
	public List<String> imglist;
}
