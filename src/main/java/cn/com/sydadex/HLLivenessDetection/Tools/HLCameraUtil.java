/*
 * Picks a camera preview or picture size whose width-to-height ratio best matches the screen and
 * applies it to the camera. Each public method walks the size list the camera reports and scores
 * every entry with the private ratio-difference helper. It keeps the lower score and breaks exact
 * ties by larger pixel area. The bounding variants also cap the area at MAX_WIDTH times
 * MAX_HEIGHT. Each call reads the camera parameters, changes one size and writes them back with
 * setParameters.
 */
package cn.com.sydadex.HLLivenessDetection.Tools;

import android.hardware.Camera;

import java.util.List;

public class HLCameraUtil {

    private static int MAX_WIDTH = 1920; // 宽度判断
    private static int MAX_HEIGHT = 1080; // 高度判断

    /**
     * Starts from the first supported size and replaces it whenever a later one has a smaller
     * ratio difference, or an exactly equal difference with more pixels. An empty list makes
     * get(0) throw IndexOutOfBoundsException.
     */
    public static void setSuitableCameraPreviewSize(Camera camera, int screenWidth, int screenHeight) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSize = parameters.getSupportedPreviewSizes();

        Camera.Size previewSize = supportedPreviewSize.get(0);
        for (int i = 1; i < supportedPreviewSize.size(); i++) {
            Camera.Size size = supportedPreviewSize.get(i);
            float differBefore = getDifferenceBetweenPreviewScalingWithSize(size, screenWidth, screenHeight);
            float differAfter = getDifferenceBetweenPreviewScalingWithSize(previewSize, screenWidth, screenHeight);
            // differBefore scores the candidate and differAfter scores the current choice. For a
            // 1080x1920 screen (ratio 1.778), 1280x720 scores 0 and beats 640x480, which scores
            // about 0.444.
            if (differBefore < differAfter) {
                previewSize = size;
            } else if (differBefore == differAfter) {
                if (size.width * size.height > previewSize.width * previewSize.height) {
                    previewSize = size;
                }
            }
        }

        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // Changes made to the Parameters object take effect only once it is passed back through
        // setParameters.
        camera.setParameters(parameters);
    }

    /**
     * Same selection as the preview method, run over the supported picture sizes and applied with
     * setPictureSize.
     */
    public static void setSuitableCameraPictureSize(Camera camera, int screenWidth, int screenHeight) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPictureSize = parameters.getSupportedPictureSizes();

        Camera.Size pictureSize = supportedPictureSize.get(0);
        for (int i = 1; i < supportedPictureSize.size(); i++) {
            Camera.Size size = supportedPictureSize.get(i);
            float differBefore = getDifferenceBetweenPreviewScalingWithSize(size, screenWidth, screenHeight);
            float differAfter = getDifferenceBetweenPreviewScalingWithSize(pictureSize, screenWidth, screenHeight);
            if (differBefore < differAfter) {
                pictureSize = size;
            } else if (differBefore == differAfter) {
                if (size.width * size.height > pictureSize.width * pictureSize.height) {
                    pictureSize = size;
                }
            }
        }

        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(parameters);
    }

    /**
     * Like setSuitableCameraPreviewSize, but a candidate is adopted only if its area is at most
     * 1920*1080 = 2073600 pixels. The first entry is the starting choice without that check, and
     * it stays unless a later entry replaces it.
     */
    public static void setBoundingSuitableCameraPreviewSize(Camera camera, int screenWidth, int screenHeight) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSize = parameters.getSupportedPreviewSizes();

        Camera.Size previewSize = supportedPreviewSize.get(0);
        for (int i = 1; i < supportedPreviewSize.size(); i++) {
            Camera.Size size = supportedPreviewSize.get(i);
            float differBefore = getDifferenceBetweenPreviewScalingWithSize(size, screenWidth, screenHeight);
            float differAfter = getDifferenceBetweenPreviewScalingWithSize(previewSize, screenWidth, screenHeight);
            if (differBefore < differAfter) {
                // A closer ratio is ignored when the candidate exceeds the area cap, so a nearer
                // but larger size never displaces the current choice.
                if (size.width * size.height <= MAX_WIDTH * MAX_HEIGHT) {
                    previewSize = size;
                }
            } else if (differBefore == differAfter) {
                if (size.width * size.height > previewSize.width * previewSize.height) {
                    if (size.width * size.height <= MAX_WIDTH * MAX_HEIGHT) {
                        previewSize = size;
                    }
                } else if (previewSize.width * previewSize.height > MAX_WIDTH * MAX_HEIGHT) {
                    previewSize = size;
                }
            }
        }

        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);
    }

    /**
     * Picture-size counterpart of setBoundingSuitableCameraPreviewSize, with the same cap and tie
     * rules.
     */
    public static void setBoundingSuitableCameraPictureSize(Camera camera, int screenWidth, int screenHeight) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPictureSize = parameters.getSupportedPictureSizes();

        Camera.Size pictureSize = supportedPictureSize.get(0);
        for (int i = 1; i < supportedPictureSize.size(); i++) {
            Camera.Size size = supportedPictureSize.get(i);
            float differBefore = getDifferenceBetweenPreviewScalingWithSize(size, screenWidth, screenHeight);
            float differAfter = getDifferenceBetweenPreviewScalingWithSize(pictureSize, screenWidth, screenHeight);
            if (differBefore < differAfter) {
                if (size.width * size.height <= MAX_WIDTH * MAX_HEIGHT) {
                    pictureSize = size;
                }
            } else if (differBefore == differAfter) {
                if (size.width * size.height > pictureSize.width * pictureSize.height) {
                    if (size.width * size.height <= MAX_WIDTH * MAX_HEIGHT) {
                        pictureSize = size;
                    }
                } else if (pictureSize.width * pictureSize.height > MAX_WIDTH * MAX_HEIGHT) {
                    pictureSize = size;
                }
            }
        }

        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(parameters);
    }

    /**
     * Returns the absolute gap between the size's width/height ratio and the screen's long/short
     * ratio.
     */
    private static float getDifferenceBetweenPreviewScalingWithSize(Camera.Size size, int width, int height) {
        // Swaps so the screen ratio is always the long side over the short side, making portrait
        // and landscape screens score alike; 1080x1920 becomes 1920x1080.
        if (height > width) {
            int t = height;
            height = width;
            width = t;
        }
        // The float cast keeps the fraction; integer division would make 1280/720 equal 1.
        float scalingA = size.width / (float)size.height;
        float scalingB = width / (float)height;
        return Math.abs(scalingA - scalingB);
    }

}
