/*
 * Uses CreateTemplatePhotoFragmentTest's helpers and its JpegCamera shadow to check
 * HLCertificatePhotographActivity. Flash and pinch used before the preview surface exists must not
 * fail. Once the surface is ready, the camera must open on a focus list without a continuous mode.
 * clearCameraInfo at the end undoes the camera setup for later tests.
 */
package cn.com.sydadex.utils.HLPhotograph.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.hardware.Camera;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;
import cn.com.sydadex.detect.CreateTemplatePhotoFragmentTest;
import cn.com.sydadex.detect.CreateTemplatePhotoFragmentTest.JpegCamera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** The ID card screen before its camera is open, and on a camera without continuous focus. */
@Config(shadows = JpegCamera.class)
public class HLCertificatePhotographActivityTest extends AppTestBase {

    @Test
    public void flashAndPinchWaitForTheCameraAndOneWithoutContinuousFocusOpens() {
        CreateTemplatePhotoFragmentTest.addCameras();
        ActivityController<HLCertificatePhotographActivity> controller =
                Robolectric.buildActivity(HLCertificatePhotographActivity.class).setup();
        HLCertificatePhotographActivity activity = controller.get();
        // The flash tap and the pinch come before surfaceReady, while no camera is open yet.
        activity.findViewById(R.id.flash_button_id_card).performClick();
        CreateTemplatePhotoFragmentTest.pinch(activity, 100, 300);

        // ShadowCamera lists only "auto" focus
        CreateTemplatePhotoFragmentTest.surfaceReady(activity, R.id.surface_view_id_card);
        // The activity still running shows that the lack of a continuous mode did not close it.
        assertFalse(activity.isFinishing());
        // JpegCamera.current is the camera the activity opened; auto is the mode it was left with.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, JpegCamera.current.getParameters().getFocusMode());
        controller.pause().stop().destroy();
        ShadowCamera.clearCameraInfo();
    }
}
