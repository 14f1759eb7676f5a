/*
 * Holds the extra key under which the detection parameter travels in an intent.
 */
package cn.com.sydadex.HLLivenessDetection.Model;

public class HLKey {
    public static final String KeyOfLivenessParameter = "KeyOfLivenessParameter"; // 检测参数
}
