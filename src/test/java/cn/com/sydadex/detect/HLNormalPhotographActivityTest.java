/*
 * Checks HLNormalPhotographActivity: it is declared in the manifest, opens in portrait and starts
 * the preview once its surface is ready. Taking and confirming a photo sets result code 222, with
 * a file URI whose image is the captured JPEG. Camera registration, the surface callbacks, the
 * JPEG builder and the JpegCamera shadow all come from CreateTemplatePhotoFragmentTest, and so
 * does the second test's shared check.
 */
package cn.com.sydadex.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;
import cn.com.sydadex.detect.CreateTemplatePhotoFragmentTest.JpegCamera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/** The older face photo screen, which nothing starts: declared in the manifest, it opens and takes a photo. */
@Config(shadows = JpegCamera.class)
public class HLNormalPhotographActivityTest extends AppTestBase {

    @Test
    public void olderFacePhotoScreenIsDeclaredAndOpens() throws PackageManager.NameNotFoundException {
        // getActivityInfo throws NameNotFoundException when the activity is not declared, which
        // fails the test through its throws clause.
        ActivityInfo declared = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), HLNormalPhotographActivity.class), 0);
        assertEquals(HLNormalPhotographActivity.class.getName(), declared.name);

        CreateTemplatePhotoFragmentTest.addCameras();
        ActivityController<HLNormalPhotographActivity> controller =
                Robolectric.buildActivity(HLNormalPhotographActivity.class).setup();
        HLNormalPhotographActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        CreateTemplatePhotoFragmentTest.surfaceReady(activity, R.id.surface_view_normal_photograph);
        // JpegCamera.current is the camera the screen opened; previewing shows that the surface
        // callbacks started it.
        assertTrue(((ShadowCamera) Shadow.extract(JpegCamera.current)).isPreviewing());

        // The JPEG is set before the shutter tap, so the capture returns this 120×160 image.
        JpegCamera.jpeg = CreateTemplatePhotoFragmentTest.jpeg(120, 160);
        activity.findViewById(R.id.photograph_button_normal_photograph).performClick();
        activity.findViewById(R.id.button_sure_normal_photograph).performClick();
        assertEquals(222, shadowOf(activity).getResultCode());
        // Height 160 matches the JPEG given to the camera, so the file behind the result URI holds
        // the captured photo.
        assertEquals(160, BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath()).getHeight());
        controller.pause().stop().destroy();
        // Removes the cameras registered above.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void flashPinchAndAGrantWaitForTheCamera() {
        CreateTemplatePhotoFragmentTest.flashPinchAndGrantBeforeTheSurface(HLNormalPhotographActivity.class);
    }
}
