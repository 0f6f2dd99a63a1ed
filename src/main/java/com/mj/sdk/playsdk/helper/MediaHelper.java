/*
 * Instance helpers for media. downloadFile saves a URL's body into a directory and returns a file
 * URI for it. loadBitmap decodes an image from any URI the content resolver can open.
 */
package com.mj.sdk.playsdk.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a media file and decodes a picture from a URI.
 */
public class MediaHelper {

    public Uri downloadFile(String url, File dir) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The name is the URL's last path segment: .../videos/a.mp4?x=1 saves a.mp4, and an
        // existing file with that name is overwritten.
        File file = new File(dir, String.valueOf(Uri.parse(url).getLastPathSegment()));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status but 200 ends the download before a file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            // Disconnect runs whether the copy succeeds or throws.
            connection.disconnect();
        }
        return Uri.fromFile(file);
    }

    public Bitmap loadBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                // decodeStream gives null for data it cannot decode, so null here means either bad
                // data or a failed read.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
