/*
 * Sets a camera's preview or picture size to the supported size whose aspect ratio is closest to a
 * requested width and height. Each public method reads the camera's Parameters, scans the
 * supported list, then writes the chosen size back with setParameters. When two sizes have the
 * same ratio distance, the one with the larger pixel area wins. The bounding variants also cap the
 * chosen size's area at MAX_WIDTH * MAX_HEIGHT. The requested width and height are compared by
 * ratio only, not by absolute size.
 */
package cn.com.sydadex.utils;

import android.hardware.Camera;

import java.util.List;

public class HLCameraUtil {

    /**
     * The cap is checked as an area, 1920 * 1080 = 2,073,600 pixels, not per side, so a size such
     * as 2560x800 (2,048,000 pixels) passes even though it is wider than 1920.
     */
    private static int MAX_WIDTH = 1920;
    private static int MAX_HEIGHT = 1080;

    public static void setSuitableCameraPreviewSize(Camera camera, int width, int height) {
        Camera.Parameters cameraParameters = camera.getParameters();

        List<Camera.Size> sizeList = cameraParameters.getSupportedPreviewSizes();

        // The first supported size is the starting pick; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        Camera.Size suitablePreviewSize = sizeList.get(0);
        for (int i = 1; i < sizeList.size(); i++) {
            Camera.Size size = sizeList.get(i);
            float difference = getDifferenceBetweenPreviewScalingWithSize(size, width, height);
            // The current pick's distance is recomputed on every pass, because the pick may have
            // changed on the previous iteration.
            float suitableDifference = getDifferenceBetweenPreviewScalingWithSize(suitablePreviewSize, width, height);
            if (difference < suitableDifference) {
                suitablePreviewSize = size;
            } else if (difference == suitableDifference) {
                // On a ratio tie the larger area wins, e.g. 1280x720 and 1920x1080 both score
                // about 1.778, so 1920x1080 is kept.
                if (size.width * size.height > suitablePreviewSize.width * suitablePreviewSize.height) {
                    suitablePreviewSize = size;
                }
            }
        }

        cameraParameters.setPreviewSize(suitablePreviewSize.width, suitablePreviewSize.height);
        // Changes to the Parameters object only take effect on the camera once they are passed
        // back through setParameters.
        camera.setParameters(cameraParameters);
    }

    /**
     * Uses the same selection rule as the preview method, but draws from the supported picture
     * sizes and sets the picture size.
     */
    public static void setSuitableCameraPictureSize(Camera camera, int width, int height) {
        Camera.Parameters cameraParameters = camera.getParameters();

        List<Camera.Size> sizeList = cameraParameters.getSupportedPictureSizes();
        Camera.Size suitablePictureSize = sizeList.get(0);
        for (int i = 1; i < sizeList.size(); i++) {
            Camera.Size size = sizeList.get(i);
            float difference = getDifferenceBetweenPreviewScalingWithSize(size, width, height);
            float suitableDifference = getDifferenceBetweenPreviewScalingWithSize(suitablePictureSize, width, height);
            if (difference < suitableDifference) {
                suitablePictureSize = size;
            } else if (difference == suitableDifference) {
                if (size.width * size.height > suitablePictureSize.width * suitablePictureSize.height) {
                    suitablePictureSize = size;
                }
            }
        }

        cameraParameters.setPictureSize(suitablePictureSize.width, suitablePictureSize.height);
        camera.setParameters(cameraParameters);
    }

    /**
     * Preview selection as above, but the chosen size must stay within the MAX_WIDTH * MAX_HEIGHT
     * area cap where the loop can enforce it.
     */
    public static void setBoundingSuitableCameraPreviewSize(Camera camera, int width, int height) {
        Camera.Parameters cameraParameters = camera.getParameters();

        List<Camera.Size> sizeList = cameraParameters.getSupportedPreviewSizes();

        // The first entry is taken without a cap check, so it can stay above the cap unless a
        // later size replaces it.
        Camera.Size suitablePreviewSize = sizeList.get(0);
        for (int i = 1; i < sizeList.size(); i++) {
            Camera.Size size = sizeList.get(i);
            float difference = getDifferenceBetweenPreviewScalingWithSize(size, width, height);
            float suitableDifference = getDifferenceBetweenPreviewScalingWithSize(suitablePreviewSize, width, height);
            // A closer ratio is adopted only within the cap, so the result can have a worse ratio
            // than some larger supported size.
            if (difference < suitableDifference) {
                // 如果超过最大值，不设置
                if (size.width * size.height <= MAX_WIDTH * MAX_HEIGHT) {
                    suitablePreviewSize = size;
                }
            } else if (difference == suitableDifference) {
                if (size.width * size.height > suitablePreviewSize.width * suitablePreviewSize.height) {
                    // 如果超过最大值，不设置
                    if (size.width * size.height <= MAX_WIDTH * MAX_HEIGHT) {
                        suitablePreviewSize = size;
                    }
                } else {
                    // 如果当前选中的 size 超过最大值，则取小值
                    if (suitablePreviewSize.width * suitablePreviewSize.height > MAX_WIDTH * MAX_HEIGHT) {
                        // Example: the pick is 3840x2160 and the candidate is 1280x720 with the
                        // same ratio, so the smaller candidate replaces the over-cap pick.
                        suitablePreviewSize = size;
                    }
                }
            }
        }

        cameraParameters.setPreviewSize(suitablePreviewSize.width, suitablePreviewSize.height);
        camera.setParameters(cameraParameters);
    }

    /**
     * This is the picture-size counterpart of the bounding preview method, using the same cap and
     * tie rules.
     */
    public static void setBoundingSuitableCameraPictureSize(Camera camera, int width, int height) {
        Camera.Parameters cameraParameters = camera.getParameters();

        List<Camera.Size> sizeList = cameraParameters.getSupportedPictureSizes();

        Camera.Size suitablePictureSize = sizeList.get(0);
        for (int i = 1; i < sizeList.size(); i++) {
            Camera.Size size = sizeList.get(i);
            float difference = getDifferenceBetweenPreviewScalingWithSize(size, width, height);
            float suitableDifference = getDifferenceBetweenPreviewScalingWithSize(suitablePictureSize, width, height);
            if (difference < suitableDifference) {
                // 如果超过最大值，不设置
                if (size.width * size.height <= MAX_WIDTH * MAX_HEIGHT) {
                    suitablePictureSize = size;
                }
            } else if (difference == suitableDifference) {
                if (size.width * size.height > suitablePictureSize.width * suitablePictureSize.height) {
                    // 如果超过最大值，不设置
                    if (size.width * size.height <= MAX_WIDTH * MAX_HEIGHT) {
                        suitablePictureSize = size;
                    }
                } else {
                    // 如果当前选中的 size 超过最大值，则取小值
                    if (suitablePictureSize.width * suitablePictureSize.height > MAX_WIDTH * MAX_HEIGHT) {
                        suitablePictureSize = size;
                    }
                }
            }
        }

        cameraParameters.setPictureSize(suitablePictureSize.width, suitablePictureSize.height);
        camera.setParameters(cameraParameters);
    }

    private static float getDifferenceBetweenPreviewScalingWithSize(Camera.Size size, int width, int height) {
        // 比较宽高大小
        int tempWidth = width;
        int tempHeight = height;
        // Swaps the values so the longer side is always the numerator; a request of 1080x1920
        // becomes 1920/1080 ≈ 1.778, the same as 1920x1080.
        if (height > width) {
            tempWidth = height;
            tempHeight = width;
        }

        float previewScaling = (float) tempWidth / tempHeight;
        // The supported size's ratio is used as reported, without a swap, so 640x480 scores |1.333
        // - 1.778| ≈ 0.444 against that request.
        float sizeScaling = (float) size.width / size.height;
        float difference = Math.abs(sizeScaling - previewScaling);

        return difference;
    }
}
