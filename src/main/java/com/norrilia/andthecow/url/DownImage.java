/*
 * Each loadImage call starts a new thread that fetches the path, after Mypath.at, with a GET and
 * decodes the reply into a Drawable. Only a decoded Drawable is handed back; a non-200 status, an
 * exception or an undecodable stream ends the thread quietly, and the callback never runs.
 */
package com.norrilia.andthecow.url;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads an image off the main thread and hands it back on the main thread once it has loaded. */
public class DownImage {

    private final String imagePath;

    public DownImage(String imagePath) {
        this.imagePath = imagePath;
    }

    public void loadImage(final ImageCallBack callBack) {
        // Tied to the main looper, so loadImage can be called from any thread and the callback
        // still runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                final Drawable drawable = download();
                // A failed download skips the callback, so callers see no result rather than a
                // null.
                if (drawable != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            callBack.getDrawable(drawable);
                        }
                    });
                }
            }
        }.start();
    }

    private Drawable download() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(Mypath.at(imagePath)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            // createFromStream can return null for data it cannot decode, which loadImage treats
            // like a failure.
            Drawable drawable = Drawable.createFromStream(is, imagePath);
            is.close();
            return drawable;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public interface ImageCallBack {
        void getDrawable(Drawable drawable);
    }
}
