package cn.com.sydadex.utils.HLPhotograph.Util;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The size choice both photo screens rest on: the screen's ratio first, then the larger size, capped at 1920x1080. */
@RunWith(RobolectricTestRunner.class)
public class HLCameraUtilTest {

    @Test
    public void sizesFollowTheScreenRatioAndTheCap() {
        // an id no screen opens: ShadowCamera keeps each id's parameters for the whole run
        Camera camera = open(7, "4000x3000,3840x2160,1280x720,1920x1080,640x480", "4000x3000,1280x720,640x480");

        // a portrait 1080x1920 screen is 16:9
        HLCameraUtil.setSuitableCameraPictureSize(camera, 1080, 1920);
        // 3840x2160 and 1920x1080 match 16:9, and with no cap the larger wins.
        assertEquals("3840x2160", picture(camera));
        HLCameraUtil.setBoundingSuitableCameraPictureSize(camera, 1080, 1920);
        // With the cap, 3840x2160 is too large, so 1920x1080 is chosen.
        assertEquals("1920x1080", picture(camera));
        // 4:3: the first size, above the cap, gives way to a smaller one of the same ratio
        HLCameraUtil.setBoundingSuitableCameraPreviewSize(camera, 480, 640);
        // 4000x3000 exceeds the cap, and 1280x720 is 16:9, so 640x480 is the largest 4:3 left.
        assertEquals("640x480", size(camera.getParameters().getPreviewSize()));
        HLCameraUtil.setSuitableCameraPreviewSize(camera, 480, 640);
        // With no cap, the largest 4:3 preview, 4000x3000, is chosen.
        assertEquals("4000x3000", size(camera.getParameters().getPreviewSize()));
        camera.release();
    }

    @Test
    public void aSizeRightAtTheCapStaysInEveryCopy() {
        // Both lists sit exactly at the cap, so every copy must treat 1920x1080 as within it.
        Camera camera = open(8, "1920x1080,1280x720", "1920x1080,1280x720");

        // each call chooses from the listed sizes afresh: the photo screens' copy, the older screen's, the liveness one's
        HLCameraUtil.setBoundingSuitableCameraPreviewSize(camera, 1080, 1920);
        assertEquals("1920x1080", size(camera.getParameters().getPreviewSize()));
        HLCameraUtil.setBoundingSuitableCameraPictureSize(camera, 1080, 1920);
        assertEquals("1920x1080", picture(camera));
        cn.com.sydadex.utils.HLCameraUtil.setBoundingSuitableCameraPreviewSize(camera, 1080, 1920);
        assertEquals("1920x1080", size(camera.getParameters().getPreviewSize()));
        cn.com.sydadex.utils.HLCameraUtil.setBoundingSuitableCameraPictureSize(camera, 1080, 1920);
        assertEquals("1920x1080", picture(camera));
        cn.com.sydadex.HLLivenessDetection.Tools.HLCameraUtil.setBoundingSuitableCameraPreviewSize(camera, 1080, 1920);
        assertEquals("1920x1080", size(camera.getParameters().getPreviewSize()));
        cn.com.sydadex.HLLivenessDetection.Tools.HLCameraUtil.setBoundingSuitableCameraPictureSize(camera, 1080, 1920);
        assertEquals("1920x1080", picture(camera));
        camera.release();
    }

    /** Opens the camera with the given id, listing the given picture and preview sizes. */
    private static Camera open(int id, String pictureSizes, String previewSizes) {
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // Comma-separated "WxH" lists in the camera parameter format; they replace the sizes the
        // shadow lists.
        parameters.set("picture-size-values", pictureSizes);
        parameters.set("preview-size-values", previewSizes);
        camera.setParameters(parameters);
        return camera;
    }

    private static String picture(Camera camera) {
        return size(camera.getParameters().getPictureSize());
    }

    private static String size(Camera.Size size) {
        return size.width + "x" + size.height;
    }
}
