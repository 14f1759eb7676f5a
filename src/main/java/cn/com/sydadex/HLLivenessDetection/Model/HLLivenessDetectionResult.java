/*
 * Holds the latest detection outcome in static fields that all callers share.
 */
package cn.com.sydadex.HLLivenessDetection.Model;

/**
 * 结果集Model
 */

public class HLLivenessDetectionResult {

    public static HLLivenessDetectionResultCode resultCode;
    public static String detectionString;

    /**
     * Resets only the text; resultCode keeps its previous value.
     */
    public static void clearData(){
        detectionString = "";
    }

}
