/*
 * Receives the outcome of a liveness detection run through its one method, didGetResult.
 */
package cn.com.sydadex.HLLivenessDetection.Interface;

import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessDetectionResult;

/**
 * 活体检测结果回调
 */
public interface HLLivenessManagerCallBack {
    void didGetResult(HLLivenessDetectionResult result);
}
