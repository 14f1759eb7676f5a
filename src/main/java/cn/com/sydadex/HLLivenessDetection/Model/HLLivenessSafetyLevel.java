/*
 * Lists the four safety levels a detection run can be given, Level_1 to Level_4.
 */
package cn.com.sydadex.HLLivenessDetection.Model;

/**
 * 活体检测安全等级
 */
public enum HLLivenessSafetyLevel {
    Level_1,
    Level_2,
    Level_3,
    Level_4
}
