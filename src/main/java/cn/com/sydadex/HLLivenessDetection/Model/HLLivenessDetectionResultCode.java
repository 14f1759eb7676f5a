package cn.com.sydadex.HLLivenessDetection.Model;

/**
 * 结果集ResultCode
 */

public enum HLLivenessDetectionResultCode {
    /**
     * Only COMPLETE comes with a detectionString from the detector.
     */
    COMPLETE,           // 检测完成
    OPEN_CAMERA_FAILED, // 开启摄像头失败
    EXIT                // 退出
}
