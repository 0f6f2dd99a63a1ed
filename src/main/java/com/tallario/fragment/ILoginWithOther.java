/*
 * Declares a login entry that takes one of three integer source codes.
 */
package com.tallario.fragment;

public interface ILoginWithOther {
	public static final int QQ = 111;
	public static final int WEIBO = 122;
	public static final int WEIXIN = 133;

	void login(int from);
}
