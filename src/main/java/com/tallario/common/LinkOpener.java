/*
 * Sends a URL to a system intent based on its form: mailto and tel links open compose and dial
 * screens, and links ending in .apk (in any case) open with ACTION_VIEW. openLink returns whether
 * it handled the URL, and callers deal with any URL it leaves unhandled.
 */
package com.tallario.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class LinkOpener {
    public static boolean openLink(Activity activity, String url) {
        // An empty URL counts as handled, so openLink returns true and does nothing with it.
        if( StringUtils.isEmpty(url) ){
            return true;
        }
        boolean prosessed = true;

        if (url.startsWith("mailto:")) {
            openMailto(activity, url);
        } else if (url.startsWith("tel:")) {
            dialNumber(activity, url);
        } else if (url.toLowerCase().endsWith(".apk")) {
            viewUrl(activity, url);
        } else {
            prosessed = false;
        }

        return prosessed;
    }

    public static void openMailto(Activity activity, String url) {

        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void dialNumber(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the two helpers above, this one does not catch exceptions, so a failure when no
     * activity can view the URI reaches the caller.
     */
    public static void viewUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}
