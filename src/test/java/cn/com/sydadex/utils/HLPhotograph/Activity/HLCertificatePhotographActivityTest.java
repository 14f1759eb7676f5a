package cn.com.sydadex.utils.HLPhotograph.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;
import cn.com.sydadex.detect.CreateTemplatePhotoFragmentTest;
import cn.com.sydadex.detect.CreateTemplatePhotoFragmentTest.JpegCamera;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/** The ID card screen before its camera is open, on a camera without continuous focus, and paused during a shot. */
@Config(shadows = JpegCamera.class)
public class HLCertificatePhotographActivityTest extends AppTestBase {

    @Test
    public void flashPinchAndAGrantWaitForTheSurface() {
        CreateTemplatePhotoFragmentTest.addCameras();
        HLCertificatePhotographActivity activity = Robolectric.buildActivity(HLCertificatePhotographActivity.class).setup().get();
        activity.findViewById(R.id.flash_button_id_card).performClick();
        CreateTemplatePhotoFragmentTest.pinch(activity, 100, 300);
        activity.onPermissionsGranted(111, Collections.singletonList(Manifest.permission.CAMERA));
        assertNull(JpegCamera.current);

        CreateTemplatePhotoFragmentTest.surfaceReady(activity, R.id.surface_view_id_card);
        assertSame(((SurfaceView) activity.findViewById(R.id.surface_view_id_card)).getHolder(),
                shadow(JpegCamera.current).getPreviewDisplay());
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void aCameraWithoutContinuousFocusOpensAndAPauseDuringAShotFreesTheShutter() {
        CreateTemplatePhotoFragmentTest.addCameras();
        ActivityController<HLCertificatePhotographActivity> controller =
                Robolectric.buildActivity(HLCertificatePhotographActivity.class).setup();
        HLCertificatePhotographActivity activity = controller.get();
        // ShadowCamera lists only "auto" focus
        CreateTemplatePhotoFragmentTest.surfaceReady(activity, R.id.surface_view_id_card);
        assertFalse(activity.isFinishing());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, JpegCamera.current.getParameters().getFocusMode());

        View shutter = activity.findViewById(R.id.photograph_button_id_card);
        shutter.performClick();
        controller.pause().resume();
        JpegCamera.jpeg = CreateTemplatePhotoFragmentTest.jpeg(960, 540);
        shutter.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_photo_showing_id_card).getVisibility());
        controller.pause().stop().destroy();
        ShadowCamera.clearCameraInfo();
    }

    private static ShadowCamera shadow(Camera camera) {
        return Shadow.extract(camera);
    }
}
