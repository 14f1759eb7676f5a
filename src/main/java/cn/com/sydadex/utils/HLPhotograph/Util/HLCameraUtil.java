/*
 * Picks a camera preview or picture size whose width-to-height ratio best matches the screen and
 * writes it back to the camera. Each public method reads the supported size list and starts from
 * its first entry. It walks the rest, comparing each candidate with the current pick by its ratio
 * distance from getDifferenceBetweenPreviewScalingWithSize. A smaller distance wins, and an exact
 * tie goes to the larger pixel area. The bounded variants also refuse candidates whose area
 * exceeds MAX_WIDTH * MAX_HEIGHT, and each call does its own get, modify and set round trip on the
 * Camera.
 */
package cn.com.sydadex.utils.HLPhotograph.Util;

import android.hardware.Camera;

import java.util.List;

public class HLCameraUtil {

    // 设置默认相机最大兼容分辨率
    private static int MAX_WIDTH = 1920;
    private static int MAX_HEIGHT = 1080;
    
    /**
     * 根据屏幕尺寸设置相机预览显示尺寸
     * @param camera
     * @param screenWidth   屏幕宽度
     * @param screenHeight  屏幕高度
     */
    public static void setSuitableCameraPreviewSize(Camera camera, int screenWidth, int screenHeight) {
        // 参数获取
        Camera.Parameters parameters = camera.getParameters();
        // 预览分辨率
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // 首先选取默认
        int index = 0;
        // The first supported size is the starting pick, so it stays chosen unless a later size
        // beats it; an empty list makes get(0) throw IndexOutOfBoundsException.
        Camera.Size acceptableSize = sizes.get(index);
        for (int i = 1; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            // Both distances are recomputed on every pass because acceptableSize may have changed
            // on the previous iteration. With a 1080x1920 screen, 1280x720 gives |1.7778 - 1.7778|
            // = 0 and 640x480 gives |1.3333 - 1.7778| ≈ 0.444.
            float widthHeightRatioDifference = getDifferenceBetweenPreviewScalingWithSize(size, screenWidth, screenHeight);
            float acceptableRatioDifference = getDifferenceBetweenPreviewScalingWithSize(acceptableSize, screenWidth, screenHeight);
            // A tie means exact float equality: 1920x1080 and 1280x720 both divide to the same
            // float, so the larger 1920x1080 is kept.
            if (widthHeightRatioDifference < acceptableRatioDifference) {
                // 宽高比例差值越小越好
                acceptableSize = size;
            }else if (widthHeightRatioDifference == acceptableRatioDifference) {
                // 分辨率越高越好
                if ((size.width * size.height) > (acceptableSize.width * acceptableSize.height)) {
                    acceptableSize = size;
                }
            }
        }
        // The chosen size reaches the camera only when setParameters applies the modified
        // Parameters object.
        parameters.setPreviewSize(acceptableSize.width, acceptableSize.height);
        camera.setParameters(parameters);
    }

    /**
     * 根据屏幕尺寸设置相机拍摄照片分辨率
     * @param camera
     * @param screenWidth   屏幕宽度
     * @param screenHeight  屏幕高度
     */
    public static void setSuitableCameraPictureSize(Camera camera, int screenWidth, int screenHeight) {
        // 参数获取
        Camera.Parameters parameters = camera.getParameters();
        // 拍摄照片分辨率
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        // Same selection as the preview method, but over the supported picture sizes and applied
        // with setPictureSize.
        int index = 0;
        Camera.Size acceptableSize = sizes.get(index);
        for (int i = 1; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            float widthHeightRatioDifference = getDifferenceBetweenPreviewScalingWithSize(size, screenWidth, screenHeight);
            float acceptableRatioDifference = getDifferenceBetweenPreviewScalingWithSize(acceptableSize, screenWidth, screenHeight);
            if (widthHeightRatioDifference < acceptableRatioDifference) {
                acceptableSize = size;
            }else if (widthHeightRatioDifference == acceptableRatioDifference) {
                if ((size.width * size.height) > (acceptableSize.width * acceptableSize.height)) {
                    acceptableSize = size;
                }
            }
        }
        parameters.setPictureSize(acceptableSize.width, acceptableSize.height);
        camera.setParameters(parameters);
    }

    /**
     * 根据屏幕尺寸设置相机预览显示尺寸
     * 最佳分辨率不得超过 MAX_WIDTH, MAX_HEIGHT
     * @param camera
     * @param screenWidth   屏幕宽度
     * @param screenHeight  屏幕高度
     */
    public static void setBoundingSuitableCameraPreviewSize(Camera camera, int screenWidth, int screenHeight) {
        // 参数获取
        Camera.Parameters parameters = camera.getParameters();
        // 预览分辨率
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // 首先选取默认
        int index = 0;
        // As in the unbounded version, the first entry is the starting pick whatever its area;
        // only a later candidate can displace it.
        Camera.Size acceptableSize = sizes.get(index);
        for (int i = 1; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            float widthHeightRatioDifference = getDifferenceBetweenPreviewScalingWithSize(size, screenWidth, screenHeight);
            float acceptableRatioDifference = getDifferenceBetweenPreviewScalingWithSize(acceptableSize, screenWidth, screenHeight);
            // A closer ratio is taken only if its area fits the cap; an over-cap candidate is
            // skipped and the current pick stays, even though its ratio is farther off. Only area
            // is checked, so a size such as 2560x810 (2,073,600 pixels) would pass.
            if (widthHeightRatioDifference < acceptableRatioDifference) {
                // 宽高比例差值越小越好
                if ((size.width * size.height) <= (MAX_WIDTH * MAX_HEIGHT)) {
                    acceptableSize = size;
                }
            }else if (widthHeightRatioDifference == acceptableRatioDifference) {
                // 分辨率越高越好, 不超过MAX_WIDTH, MAX_HEIGHT
                if ((size.width * size.height) > (acceptableSize.width * acceptableSize.height)) {
                    // On a tie a larger size must still fit under the cap: with 1920x1080 held, a
                    // tied 3840x2160 is refused.
                    if ((size.width * size.height) <= (MAX_WIDTH * MAX_HEIGHT)) {
                        acceptableSize = size;
                    }
                }else {
                    // If the current pick is above the cap, a smaller or equal tied size
                    // replaces it, moving the choice back under the limit.
                    if ((acceptableSize.width * acceptableSize.height) > (MAX_WIDTH * MAX_HEIGHT)) {
                        acceptableSize = size;
                    }
                }
            }
        }
        parameters.setPreviewSize(acceptableSize.width, acceptableSize.height);
        camera.setParameters(parameters);
    }

    /**
     * 根据屏幕尺寸设置相机拍摄照片分辨率
     * 最佳分辨率不得超过 MAX_WIDTH, MAX_HEIGHT
     * @param camera
     * @param screenWidth   屏幕宽度
     * @param screenHeight  屏幕高度
     */
    public static void setBoundingSuitableCameraPictureSize(Camera camera, int screenWidth, int screenHeight) {
        // 参数获取
        Camera.Parameters parameters = camera.getParameters();
        // 拍摄照片分辨率
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        // Picture-size counterpart of the bounded preview method, with the same cap and tie rules,
        // applied through setPictureSize.
        int index = 0;
        Camera.Size acceptableSize = sizes.get(index);
        for (int i = 1; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            float widthHeightRatioDifference = getDifferenceBetweenPreviewScalingWithSize(size, screenWidth, screenHeight);
            float acceptableRatioDifference = getDifferenceBetweenPreviewScalingWithSize(acceptableSize, screenWidth, screenHeight);
            if (widthHeightRatioDifference < acceptableRatioDifference) {
                if ((size.width * size.height) <= (MAX_WIDTH * MAX_HEIGHT)) {
                    acceptableSize = size;
                }
            }else if (widthHeightRatioDifference == acceptableRatioDifference) {
                // 分辨率越高越好, 不超过MAX_WIDTH, MAX_HEIGHT
                if ((size.width * size.height) > (acceptableSize.width * acceptableSize.height)) {
                    if ((size.width * size.height) <= (MAX_WIDTH * MAX_HEIGHT)) {
                        acceptableSize = size;
                    }
                }else {
                    if ((acceptableSize.width * acceptableSize.height) > (MAX_WIDTH * MAX_HEIGHT)) {
                        acceptableSize = size;
                    }
                }
            }
        }
        parameters.setPictureSize(acceptableSize.width, acceptableSize.height);
        camera.setParameters(parameters);
    }

    /**
     * 根据原始宽高比和实际手机尺寸比，计算两者宽高比例差值
     * @param currentSize
     * @param widthScreen
     * @param heightScreen
     */
    private static float getDifferenceBetweenPreviewScalingWithSize(Camera.Size currentSize, int widthScreen, int heightScreen) {
        // The swap makes the screen ratio long side over short side, so a 1080x1920 screen and a
        // 1920x1080 screen give the same target, 1920/1080 ≈ 1.778.
        if (heightScreen > widthScreen) {
            int temp = heightScreen;
            heightScreen = widthScreen;
            widthScreen = temp;
        }
        // The candidate's ratio is width over height without any swap, so a size with height above
        // width gives a ratio below 1 and a larger distance.
        float ratio = (float) currentSize.width / (float) currentSize.height;
        float acceptableRatio = (float) widthScreen / (float) heightScreen;
        // Taking the absolute value makes the distance symmetric: 1.5 and 2.056 are both about
        // 0.278 from 1.778.
        float ratioDifference = Math.abs(ratio - acceptableRatio);
        return ratioDifference;
    }
}
