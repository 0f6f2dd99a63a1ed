package com.tallario.bean;

/**
 * 分享的bean
 *
 */
public class ShareContentBean extends ContentBean{
}
