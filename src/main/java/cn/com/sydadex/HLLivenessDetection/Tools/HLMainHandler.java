/*
 * Lazily creates one Handler bound to the main looper and lets any thread post runnables to the UI
 * thread through it.
 */
package cn.com.sydadex.HLLivenessDetection.Tools;

import android.os.Handler;
import android.os.Looper;

public class HLMainHandler extends Handler {

    /**
     * volatile, together with the double check below, makes other threads see a fully built
     * instance without locking on every call.
     */
    private volatile static HLMainHandler instance;

    public static HLMainHandler getInstance() {
        if (null == instance) {
            synchronized (HLMainHandler.class) {
                if (null == instance) {
                    instance = new HLMainHandler();
                }
            }
        }
        return instance;
    }

    private HLMainHandler() {
        super(Looper.getMainLooper());
    }

    public static void runOnMainThread(Runnable action) {
        HLMainHandler.getInstance().post(action);
    }
}
