package cn.com.sydadex.HLLivenessDetection.Model;

/**
 * 活体检测动作
 */
public enum HLLivenessAction {
    /**
     * Declaration order matters. Parcelled actions come back sorted in this order, and the engine
     * receives their ordinals (TurnHeadLeft is 5).
     */
    Blink,                      // 眨眼
    OpenAndCloseMouth,          // 张嘴
    OpenAndCloseMouthOrBlink,   // 张嘴或眨眼
    PutHeadUpAndDown,           // 上下点头
    TurnHeadLeftAndRight,       // 左右摇头
    TurnHeadLeft,               // 向左转头
    TurnHeadRight               // 向右转头
}
