/*
 * Stand-in for the maker's native liveness-detection engine, which can't be had.
 * It does no face detection: an asked action counts as done when the picture changes
 * enough between two consecutive preview frames (mean absolute luminance difference).
 * Despite its name this is a plain Java class, not an Activity.
 */
package com.sydadex.cplusplus.hllivenessdetection;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity {

    private static final String[] ACTION_NAMES = {
            "眨眨眼", "张张嘴", "张嘴或眨眼", "上下点头", "左右摇头", "向左转头", "向右转头"};
    private static final double THRESHOLD = 8.0;
    private static final double HIGHER_THRESHOLD = 16.0;

    private boolean initialised;
    private int actionNumber;
    private float actionTime;
    private boolean tracking;            // kept, unused
    private boolean higherThreshold;
    private String subDirectory;         // kept, unused
    private int[] flagged;               // indexes of the flagged actions, in order

    private int doneCount;
    private long actionStart;            // when the current action was first asked, 0 = not yet
    private boolean done;
    private byte[] prevLuma;
    private final List<byte[]> keptJpegs = new ArrayList<byte[]>();
    private byte[] lastFrame;            // only for actionNumber 0
    private int lastWidth, lastHeight;

    public boolean HL_InitLivenessDetectionWithParamters(int actionNumber, float actionTime, boolean tracking,
                                                         boolean higherThreshold, String subDirectory, int[] actions) {
        HL_DestroyLivenessDetection();
        if (actions == null || actions.length != ACTION_NAMES.length) {
            return false;
        }
        int count = 0;
        for (int a : actions) {
            if (a != 0) count++;
        }
        if (actionNumber > 0 && count == 0) {
            return false;
        }
        flagged = new int[count];
        for (int i = 0, j = 0; i < actions.length; i++) {
            if (actions[i] != 0) flagged[j++] = i;
        }
        this.actionNumber = Math.max(actionNumber, 0);
        this.actionTime = actionTime;
        this.tracking = tracking;
        this.higherThreshold = higherThreshold;
        this.subDirectory = subDirectory;
        initialised = true;
        return true;
    }

    public boolean HL_LivenessDectectionProc(AssetManager assets, byte[] nv21, Bitmap tip, int width, int height, int camera) {
        if (!initialised || nv21 == null || width <= 0 || height <= 0) {
            return false;
        }
        int n = width * height;
        if (nv21.length < n + n / 2) {
            return false;
        }
        if (actionNumber == 0) {
            lastFrame = nv21.clone();
            lastWidth = width;
            lastHeight = height;
            done = true;
        }
        if (done) {
            drawTip(tip, null);
            return true;
        }

        long now = System.currentTimeMillis();
        if (actionStart == 0) {
            actionStart = now;
        }
        if (actionTime > 0 && now - actionStart > actionTime * 1000f) {
            actionStart = now; // too slow: the action starts over
        } else if (prevLuma != null && prevLuma.length == n
                && meanDifference(prevLuma, nv21, n) > (higherThreshold ? HIGHER_THRESHOLD : THRESHOLD)) {
            keptJpegs.add(toJpeg(nv21, width, height));
            doneCount++;
            actionStart = now; // the next action is asked from now
        }
        if (prevLuma == null || prevLuma.length != n) {
            prevLuma = new byte[n];
        }
        System.arraycopy(nv21, 0, prevLuma, 0, n);

        done = doneCount >= actionNumber;
        drawTip(tip, done ? null : ACTION_NAMES[flagged[doneCount % flagged.length]]);
        return done;
    }

    public String HL_GetLivenessDetectionResults() {
        List<byte[]> jpegs = keptJpegs;
        if (jpegs.isEmpty() && lastFrame != null) {
            jpegs = new ArrayList<byte[]>();
            jpegs.add(toJpeg(lastFrame, lastWidth, lastHeight));
        }
        StringBuilder sb = new StringBuilder();
        for (byte[] jpeg : jpegs) {
            if (sb.length() > 0) sb.append(',');
            sb.append(Base64.encodeToString(jpeg, Base64.NO_WRAP));
        }
        return sb.toString();
    }

    public void HL_DestroyLivenessDetection() {
        initialised = false;
        actionNumber = 0;
        actionTime = 0;
        tracking = false;
        higherThreshold = false;
        subDirectory = null;
        flagged = null;
        doneCount = 0;
        actionStart = 0;
        done = false;
        prevLuma = null;
        keptJpegs.clear();
        lastFrame = null;
        lastWidth = 0;
        lastHeight = 0;
    }

    private static double meanDifference(byte[] a, byte[] b, int n) {
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return (double) sum / n;
    }

    private static byte[] toJpeg(byte[] nv21, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null)
                .compressToJpeg(new Rect(0, 0, width, height), 80, out);
        return out.toByteArray();
    }

    /** Clears the tip bitmap and, when text is given, writes it centred. */
    private static void drawTip(Bitmap tip, String text) {
        if (tip == null || tip.isRecycled() || !tip.isMutable()) {
            return;
        }
        tip.eraseColor(Color.TRANSPARENT);
        if (text == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(tip.getHeight() * 0.5f);
        float y = tip.getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
        new Canvas(tip).drawText(text, tip.getWidth() / 2f, y, paint);
    }
}
