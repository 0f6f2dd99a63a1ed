package com.mj.sdk.playsdk.config;

public class UrlConfig {

    public static String apkDownloadUrl = "";

    public static String shopUrl = "";
}
