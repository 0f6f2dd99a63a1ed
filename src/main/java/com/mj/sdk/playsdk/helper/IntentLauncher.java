/*
 * Starts external viewer activities for a video URL, an image URL or a custom-scheme link. The two
 * launch methods fill a Bundle with the caller's package name and app label (from getAppLabel)
 * plus fixed resource fields. They then send an ACTION_VIEW intent to one hard-coded component, so
 * startActivity succeeds only when that app is installed. openMojingScheme sets no component and
 * lets the system resolve the URI to whichever activity handles its scheme.
 */
package com.mj.sdk.playsdk.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class IntentLauncher {

    // 以视频播放器播放
    public static void launchVideoPlayer(Context context, String playUrl, String title) {
        // Except from_where, every value is put as a String, flags and numbers included.
        Bundle bundle = new Bundle();

        bundle.putString("from_module", context.getPackageName());
        bundle.putString("fromAppName", getAppLabel(context));
        bundle.putInt("from_where", 1);

        bundle.putString("Type", "Movie");
        bundle.putString("pagetype", "P_album_detail");
        bundle.putString("frompage", "");
        bundle.putString("resid", "");
        bundle.putString("res_ID", "1");
        bundle.putString("res_title", title);
        bundle.putString("res_type", "7");
        bundle.putString("typeid", "7");
        bundle.putString("MainViewAngle", "0");
        bundle.putString("is_panorama", "1");
        bundle.putString("is_live", "false");
        bundle.putString("is360Hd", "2");
        bundle.putString("isOnline", "1");
        bundle.putString("dimension", "2D");
        // The same URL fills all three quality slots, so whichever slot the player reads, the same
        // stream plays.
        bundle.putString("gd_playurl", playUrl);
        bundle.putString("sd_playurl", playUrl);
        bundle.putString("hd_playurl", playUrl);
        bundle.putString("playback_id", "");

        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The explicit component skips intent resolution; if that package or activity is absent,
        // startActivity throws ActivityNotFoundException.
        intent.setComponent(new ComponentName("com.cyveto.mj", "com.cyveto.mj.pubblico.activity.MainActivityGroup"));
        intent.setAction(Intent.ACTION_VIEW);
        context.startActivity(intent);
    }

    // 以图片播放器播放
    public static void launchImageViewer(Context context, String playUrl, String title) {
        Map<String, String> imageData = new HashMap<String, String>();
        Bundle bundle = new Bundle();

        bundle.putString("from_module", context.getPackageName());
        bundle.putString("fromAppName", getAppLabel(context));
        bundle.putInt("from_where", 1);

        bundle.putString("Type", "SingleImage");
        bundle.putString("isOnline", "1");
        bundle.putString("dimension", "2D");
        // The local path is built from the title without escaping, so a title of sea ends the path
        // in image/sea.jpg.
        bundle.putString("localpath", "file:///storage/emulated/0/mojing/download/image/" + title + ".jpg");
        bundle.putString("image_online_play_url", playUrl);
        bundle.putString("image_logourl", "");

        imageData.put("res_id", "1");
        imageData.put("res_download_url", playUrl);
        imageData.put("res_filesize", "5.0");
        imageData.put("res_thumb", "");
        imageData.put("res_title", title);
        imageData.put("res_type", "3");
        // The resource map is serialised with JsonUtil and carried as one string extra alongside
        // the flat fields.
        bundle.putString("image_json_data", JsonUtil.toJson((Object) imageData));

        bundle.putString("res_ID", "");
        bundle.putString("res_title", title);
        bundle.putString("res_type", "3");
        bundle.putString("MainViewAngle", "0");
        bundle.putString("playback_id", "");

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setComponent(new ComponentName("com.cyveto.mj", "com.cyveto.mj.pubblico.activity.MainActivityGroup"));
        intent.setAction(Intent.ACTION_VIEW);
        context.startActivity(intent);
    }

    /**
     * Looks up the ApplicationInfo of the calling package and returns its label from the
     * PackageManager, cast to String.
     */
    public static String getAppLabel(Context context) {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = context.getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
        }
        final String applicationName = (String) pm.getApplicationLabel(ai);
        return applicationName;
    }

    // 通过scheme打开魔境
    public static void openMojingScheme(Context context, String type, String url, String resource) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The url is percent-encoded so that its own & or ? characters stay within the url
        // parameter.
        String s = "mojing://?action=play&type=" + type + "&url=" + Uri.encode(url) + "&resource=" + resource;
        intent.setData(Uri.parse(s));
        context.startActivity(intent);
    }

}
