/*
 * Keeps one shared instance that starts the liveness activity with the caller's parameters and
 * holds the caller's callback until a result comes back. startLivenessDetect launches the activity
 * and then stores the callback. The activity reports through getInstance().complete, which passes
 * the result to that callback once and then clears it.
 */
package cn.com.sydadex.HLLivenessDetection;

import android.content.Context;
import android.content.Intent;

import cn.com.sydadex.HLLivenessDetection.Activity.HLLivenessDetectionActivity;
import cn.com.sydadex.HLLivenessDetection.Interface.HLLivenessManagerCallBack;
import cn.com.sydadex.HLLivenessDetection.Model.HLKey;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessDetectionParameter;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessDetectionResult;

/**
 * 活体检测主入口
 * 单例对象
 */
public class HLLivenessDetectionManager {

    private static HLLivenessDetectionManager singletonManager; //单例对象
    /**
     * A new start replaces any callback still waiting.
     */
    private HLLivenessManagerCallBack mCallBack;

    /**
     * 初始化私有构造方法
     */
    private HLLivenessDetectionManager() {
    }

    /**
     * 获取单例类对象
     *
     * @return 单例
     */
    public static HLLivenessDetectionManager getInstance() {
        //两次非空判断，多个线程访问的时候减少锁定次数
        if (singletonManager == null) {
            synchronized (HLLivenessDetectionManager.class) {
                // Checked again inside the lock so that two threads passing the outer check create
                // only one instance.
                if (singletonManager == null) {
                    singletonManager = new HLLivenessDetectionManager();
                }
            }
        }
        return singletonManager;
    }

    /**
     * 开始活体检测
     *
     * @param context   要传入的Activity
     * @param parameter 参数 (例如：(HLLivenessDetectionParameter)parameter.setActionNumber(2))
     * @param callBack  检测结果回调
     */
    public void startLivenessDetect(Context context, HLLivenessDetectionParameter parameter, HLLivenessManagerCallBack callBack) {
        // With a null context nothing starts and the previous callback is kept.
        if (context == null) {
            return;
        }
        // 启用Activity
        Intent intent = new Intent(context.getApplicationContext(), HLLivenessDetectionActivity.class);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 添加检测参数
        intent.putExtra(HLKey.KeyOfLivenessParameter, parameter);
        // 启动Activity
        context.getApplicationContext().startActivity(intent);
        // 设置检测回调
        mCallBack = callBack;
    }

    /**
     * 检测结束
     *
     * @param result 检测结果
     * @see HLLivenessDetectionResult
     */
    public void complete(HLLivenessDetectionResult result) {
        if (mCallBack != null) {
            mCallBack.didGetResult(result);
        }
        // Cleared after each result, so any further result before the next start is dropped.
        mCallBack = null;
    }


}
