/*
 * Two public static address strings; ShopWebActivity loads shopUrl.
 */
package com.mj.sdk.playsdk.config;

/**
 * The addresses of the player app download and the glasses shop.
 */
public class UrlConfig {

    public static String apkDownloadUrl = "";

    public static String shopUrl = "http://shop.example/glasses.html";
}
