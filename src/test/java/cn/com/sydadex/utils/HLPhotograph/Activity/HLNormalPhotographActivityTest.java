/*
 * Drives HLNormalPhotographActivity through one session with CreateTemplatePhotoFragmentTest's
 * JpegCamera shadow: back camera open, flash on and off, a shot and a retake, a switch to the
 * front camera, a landscape shot and close. take sets the JPEG for the next shot and taps the
 * shutter; shadow gives the ShadowCamera that reports previewing and release. The second test
 * hands the before-the-surface case to the shared helper.
 */
package cn.com.sydadex.utils.HLPhotograph.Activity;

import static cn.com.sydadex.detect.CreateTemplatePhotoFragmentTest.assertSize;
import static cn.com.sydadex.detect.CreateTemplatePhotoFragmentTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;
import cn.com.sydadex.detect.CreateTemplatePhotoFragmentTest;
import cn.com.sydadex.detect.CreateTemplatePhotoFragmentTest.JpegCamera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Config(shadows = JpegCamera.class)
public class HLNormalPhotographActivityTest extends AppTestBase {

    @Test
    public void flashRetakeCameraSwitchAndClose() {
        CreateTemplatePhotoFragmentTest.addCameras();
        // the front camera has no flash: it lists only "off"
        Camera front = Camera.open(1);
        Camera.Parameters frontParameters = front.getParameters();
        frontParameters.set("flash-mode-values", Camera.Parameters.FLASH_MODE_OFF);
        frontParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        front.setParameters(frontParameters);
        front.release();
        ActivityController<HLNormalPhotographActivity> controller =
                Robolectric.buildActivity(HLNormalPhotographActivity.class).setup();
        HLNormalPhotographActivity activity = controller.get();
        CreateTemplatePhotoFragmentTest.surfaceReady(activity, R.id.surface_view_normal_photograph);
        Camera back = JpegCamera.current;
        // The back camera, id 0, is opened first and previews once the surface is ready.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadow(back).isPreviewing());

        View flash = activity.findViewById(R.id.flash_button_normal_photograph);
        // Each tap flips both the camera's flash mode and the button's icon.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, back.getParameters().getFlashMode());
        assertEquals(R.drawable.hl_camera_flash_on, shadowOf(flash.getBackground()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());
        assertEquals(R.drawable.hl_camera_flash_off, shadowOf(flash.getBackground()).getCreatedFromResId());

        View shutter = activity.findViewById(R.id.photograph_button_normal_photograph);
        ImageView shown = (ImageView) activity.findViewById(R.id.image_view_photo_showing_normal_photograph);
        take(shutter, 120, 160);
        // After a shot the shutter is disabled and the preview stopped until a retake.
        assertFalse(shutter.isEnabled());
        assertFalse(shadow(back).isPreviewing());
        activity.findViewById(R.id.button_retake_normal_photograph).performClick();
        // A retake empties the shown bitmap, hides the photo overlay, shows the camera view again
        // and restores the shutter and the preview.
        assertNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.view_photo_showing_normal_photograph).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_normal_photograph).getVisibility());
        assertTrue(shutter.isEnabled());
        assertTrue(shadow(back).isPreviewing());

        // the front camera (id 1) replaces the back one; a landscape picture is turned upright
        activity.findViewById(R.id.change_camera_button_normal_photograph).performClick();
        // Switching releases the back camera before it opens id 1.
        assertTrue(shadow(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadow(JpegCamera.current).isPreviewing());
        flash.performClick();
        // The front camera lists only "off", so a flash tap leaves both the mode and the icon off.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, JpegCamera.current.getParameters().getFlashMode());
        assertEquals(R.drawable.hl_camera_flash_off, shadowOf(flash.getBackground()).getCreatedFromResId());
        take(shutter, 160, 120);
        // The 160x120 landscape shot is shown as 120x160.
        assertSize(120, 160, shown.getDrawable());

        activity.findViewById(R.id.close_button_normal_photograph).performClick();
        assertTrue(activity.isFinishing());
        // Closing without keeping a photo finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();
        // Destroying the activity releases the front camera; clearCameraInfo then undoes the
        // camera setup.
        assertTrue(shadow(JpegCamera.current).isReleased());
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void beforeTheCameraOpensFlashPinchAndAGrantWait() {
        CreateTemplatePhotoFragmentTest.flashPinchAndGrantBeforeTheSurface(HLNormalPhotographActivity.class);
    }

    private static void take(View shutter, int width, int height) {
        // The JPEG is set before the tap, so the shot taken by that tap returns a picture of the
        // given size.
        JpegCamera.jpeg = jpeg(width, height);
        shutter.performClick();
    }

    private static ShadowCamera shadow(Camera camera) {
        // Shadow.extract gives the ShadowCamera behind a Camera, which isPreviewing and isReleased
        // are read from.
        return Shadow.extract(camera);
    }
}
