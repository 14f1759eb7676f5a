/*
 * Image helpers for camera frames and screen bitmaps: rotation, filling a cached bitmap from ARGB
 * pixels, packing 3-byte pixels into ARGB ints, NV21-to-Bitmap conversion through JPEG, and an
 * upside-down flip of NV21 data. createAllScreenBitmap and convertByteToColor keep their results
 * in the static fields below and reuse them across calls until clearCaches releases them.
 */
package cn.com.sydadex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * Returns a new filtered bitmap; createBitmap re-fits the bounds, so turning a 640x480 bitmap
     * by 90 degrees gives 480x640.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        Bitmap returnBm;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return returnBm;
    }

    static Bitmap bmp = null;
    static int[] color = null;

    public static Bitmap createAllScreenBitmap(int[] color, int width, int height) {
        if (color == null) {
            return null;
        }
        try {
            // The cached bitmap is reused while its size matches, so every caller gets the same
            // object and a later call overwrites pixels an earlier caller still holds. color needs
            // at least width*height ints in row-major order, or the catch returns null.
            if (bmp == null || bmp.getWidth() != width || bmp.getHeight() != height) {
                bmp = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
            }
            bmp.setPixels(color, 0, width, 0, 0, width, height);
        } catch (Exception ex) {
            return null;
        }
        return bmp;
    }

    /**
     * A bitmap already handed out is recycled here and can no longer be drawn; the next
     * createAllScreenBitmap call allocates a fresh one.
     */
    public static void clearCaches() {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
        color = null;
    }

    private static int[] convertByteToColor(byte[] data) {
        int size = data.length;
        if (size == 0) {
            return null;
        }
        // 判断是不是3的整数倍
        boolean hasRemainder = false;
        if (size % 3 != 0) {
            hasRemainder = true;
        }
        // 每三位byte数据合成一位int色值
        if (color == null) {
            color = new int[size / 3 + (hasRemainder ? 1 : 0)];
        }
        if (hasRemainder) {
            int a = 0xff000000;
            for (int i = 0; i < color.length - 1; i++) {
                // Bytes are taken in blue, green, red order with alpha forced to 0xff, and masking
                // strips sign extension: {0x10, 0x20, 0x30} becomes 0xFF302010.
                int r = (data[i * 3 + 2] << 16) & 0x00FF0000;
                int g = (data[i * 3 + 1] << 8) & 0x0000FF00;
                int b = data[i * 3] & 0x000000FF;
                color[i] = a | r | g | b;
            }
            // With 7 bytes, entries 0 and 1 come from bytes 0 to 5, byte 6 is ignored and this
            // last entry is opaque black.
            color[color.length - 1] = 0xff000000;
        } else {
            int a = 0xff000000;
            for (int i = 0; i < color.length; i++) {
                int r = (data[i * 3 + 2] << 16) & 0x00FF0000;
                int g = (data[i * 3 + 1] << 8) & 0x0000FF00;
                int b = data[i * 3] & 0x000000FF;
                color[i] = a | r | g | b;
            }
        }
        return color;
    }

    /**
     * Reads data as NV21 at the camera's current preview size, encodes it to JPEG at quality 100
     * and decodes that back into a Bitmap.
     */
    static Bitmap Yuv2Bitmap(byte[] data, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        int width = parameters.getPreviewSize().width;
        int height = parameters.getPreviewSize().height;
        ByteArrayOutputStream outputstr = new ByteArrayOutputStream();
        Rect rect = new Rect(0, 0, width, height);
        YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height,
                null);
        yuvimage.compressToJpeg(rect, 100, outputstr);
        return BitmapFactory.decodeByteArray(outputstr.toByteArray(), 0,
                outputstr.size());
    }

    /**
     * Copies Y rows in reverse order, then reverses the height/2 interleaved chroma rows of width
     * bytes each; dst needs width*height*3/2 bytes and must be a different array from src.
     */
    static void flipImage(byte src[], byte dst[], int width, int height) {
        int ylen = width * height;
        int k = 0;
        //copy Y
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst[k++] = src[((height - y) - 1) * width + x];
            }
        }

        int uvsrc = ylen;

        int uvdst = ylen;
        //copy UV data
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                dst[uvdst + y * width + (x * 2)] = src[uvsrc + ((height / 2 - 1 - y)) * width + x * 2];
                dst[uvdst + y * width + (x * 2) + 1] = src[uvsrc + ((height / 2 - 1 - y)) * width + x * 2 + 1];
            }
        }
    }
}
