/*
 * Static helpers that turn a local file or a URL into a Bitmap and return null instead of
 * throwing, so callers need only a null check.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFileUtils {

    /**
     * Null when the file is missing or is no image.
     */
    public static Bitmap getBitmap(File file) {
        // The exists check comes first, so a missing path gives null without a decode attempt.
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Downloads an avatar. Blocks, so it runs off the main thread; null on any failure.
     */
    public static Bitmap getBitmap(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // Both timeouts are 10000 ms, so a stalled connect or read fails the call after about
            // ten seconds rather than blocking the worker.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(true);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null for data that is not an image, and that null goes
                // straight to the caller.
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed before the outer finally releases the connection.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Called once a registration that carried a new reference code is confirmed. This SDK keeps
     * no reference code of its own (RegisterProfileFragment never sets one), so there is nothing
     * to store.
     */
    public static void saveReferenceCode() {
    }
}
