package cn.raldetra.ebp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers. Call from a background thread.
 */
public class Util {

    /**
     * Downloads and decodes the image at url; null when the download or the decoding fails.
     */
    public static Bitmap getbitmap(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            MyLog.e("Util", "getbitmap " + url + ": " + e);
            return null;
        } finally {
            StreamUtil.release(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
