/*
 * Two image helpers: a blocking download of a URL into a Bitmap, and JPEG compression of a Bitmap
 * into a single-line base64 string.
 */
package cn.com.sydadex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

    // 同步下载网络图片，失败时返回 null
    public static Bitmap getUrlImgToBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            // Blocking network call; on Android it must run off the main thread.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Gives up after 10 s to connect and 30 s between reads, then returns null through the
            // catch.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Any status other than 200 yields null, including redirects the connection did not
            // follow.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // decodeStream also returns null when the bytes are not a decodable image.
                return BitmapFactory.decodeStream(in);
            } finally {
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

    // 图片转 JPEG 的 base64 字符串
    public static String imgToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90; any transparency in the bitmap is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps the result on one line, with no newline every 76 characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
