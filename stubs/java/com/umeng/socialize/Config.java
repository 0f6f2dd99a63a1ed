// Stand-in for the Umeng share settings (Config): the progress dialog and whether the SDK's own QQ/Weibo/WeChat sign-in is used.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;
    public static boolean isUmengQQ = true;
    public static boolean isUmengSina = true;
    public static boolean isUmengWx = true;
}
