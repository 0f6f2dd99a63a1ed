package com.tallario.bean;

import java.io.Serializable;

/**
 * 类描述：第三方登录后返回的信息
 */
public class OtherLoginInfoBean implements Serializable {

	/**
	 * oauthid
	 */
	public String oauthid;
	/**
	 * access_token
	 */
	public String access_token;
	/**
	 * 平台
	 */
	public String platform;
	/**
	 * 头像
	 */
	public String poitrait;
	/**
	 * 昵称
	 */
	public String nickname;

}
