/*
 * Drives the detect tab through whole checks under Robolectric. Each test logs in, opens
 * TabActivity, finds its DetectFragment and taps start and a camera in the sheet. It then either
 * runs the real HLLivenessDetectionActivity on synthetic NV21 preview frames or hands
 * HLLivenessDetectionManager a COMPLETE result directly. The fields tab and livenessScreen hold
 * the controllers a test opened, so closeScreens can tear them down, and it can also be called
 * mid-test before a second login. Results are awaited by polling the fragment's text, network
 * replies and the global auth info, because they arrive after the main looper has moved on.
 */
package cn.com.sydadex.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.HLLivenessDetection.Activity.HLLivenessDetectionActivity;
import cn.com.sydadex.HLLivenessDetection.HLLivenessDetectionManager;
import cn.com.sydadex.HLLivenessDetection.Model.HLKey;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessAction;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessDetectionParameter;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessDetectionResult;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessDetectionResultCode;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessSafetyLevel;
import cn.com.sydadex.R;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The detect tab end to end: camera sheet, liveness screen, engine stand-in, stand-in server; and the appeal. */
public class DetectFragmentTest extends AppTestBase {

    /**
     * Set only by openDetectTab and nulled by closeScreens, so a test that logs in twice must call
     * closeScreens in between.
     */
    private ActivityController<TabActivity> tab;
    /**
     * Set only by startDetection. It stays null in tests that drive the result through complete()
     * instead of the real screen.
     */
    private ActivityController<HLLivenessDetectionActivity> livenessScreen;

    @Before
    public void addCameras() {
        // The back camera goes at index 0 and the front at index 1. The tests assert
        // getLastOpenedCameraId against exactly these indices, so swapping them flips those
        // checks.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void closeScreens() {
        // Each controller is nulled after it is destroyed, so the @After run that follows a
        // mid-test call skips the ones already torn down.
        if (livenessScreen != null) {
            livenessScreen.pause().stop().destroy();
            livenessScreen = null;
        }
        if (tab != null) {
            tab.pause().stop().destroy();
            tab = null;
        }
    }

    @Test
    @Config(shadows = ShadowJpegYuvImage.class)
    public void modeledPersonPassesTheCheckThroughCameraAndEngine() {
        DetectFragment fragment = openDetectTab("张测试", "410102199001010011");
        assertEquals("请点击开始认证按钮进行认证。", fragment.textView.getText().toString());

        // The top sheet button asks for the front camera; startDetection checks that the
        // parameter's isOpenBackCamera is false for it.
        HLLivenessDetectionActivity liveness = startDetection(fragment, R.id.text_view_select_top);

        // the guide view: its suggestion link opens the suggestion dialog, its start button slides it away
        liveness.findViewById(R.id.text_view_guide_hl).performClick();
        // The suggestion link's click has just shown this dialog, so it is the latest one the
        // shadow recorded.
        Dialog suggestion = ShadowDialog.getLatestDialog();
        assertTrue(suggestion.isShowing());
        suggestion.findViewById(R.id.text_view_sure_suggestion_hl).performClick();
        assertFalse(suggestion.isShowing());
        liveness.findViewById(R.id.text_view_begin_detect_guide_hl).performClick();
        // 300 ms of looper time lets the guide view's slide-away finish; checking right after the
        // click would still see it visible.
        idle(300);
        assertEquals(View.GONE, liveness.findViewById(R.id.guide_view_hl).getVisibility());
        idle(1000);

        // two preview frames whose brightness differs enough complete the one asked action
        Camera camera = openCamera(liveness);
        // Index 1 is the front camera that addCameras registered.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId()); // the front camera
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frames have luma 20 and then 220 with neutral chroma. With actionNumber 1, this
        // single brightness jump is the one action the check needs.
        shadowOf(camera).invokePreviewCallback(nv21(size, 20));
        shadowOf(camera).invokePreviewCallback(nv21(size, 220));
        idle(1000);
        // After the last action the screen finishes itself and passes the result on to the
        // fragment.
        assertTrue(liveness.isFinishing());

        // The pass text appears only after the upload's reply comes back, so it is polled rather
        // than asserted at once.
        waitFor("the pass text", () -> "认证成功,谢谢配合".equals(fragment.textView.getText().toString()));
        assertEquals(View.INVISIBLE, fragment.beginDetectButton.getVisibility());
        // The year is taken from the clock so the history check holds in any year: the new
        // record's rznd must equal it.
        String year = String.valueOf(LocalDate.now().getYear());
        assertTrue(((String) call(HLNetworkUtils.getInstance()::getDetectHistory)).contains("\"rznd\":\"" + year + "\""));
        // A passed check also triggers a refresh of the auth info, which shows as getisrz
        // returning "ok".
        waitFor("the refreshed auth info", () -> "ok".equals(Global.getInstance().myAtteInformation.getisrz()));
    }

    @Test
    public void leavingTheLivenessScreenSendsNothing() {
        DetectFragment fragment = openDetectTab("张测试", "410102199001010011");
        HLLivenessDetectionActivity liveness = startDetection(fragment, R.id.text_view_select_bottom);
        openCamera(liveness);
        // The bottom sheet button opens camera index 0, the back one.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId()); // the back camera
        // The dialog count taken before closing lets any dialog shown afterwards, such as a
        // loading view for an upload, show up as an increase.
        int dialogs = ShadowDialog.getShownDialogs().size();

        liveness.findViewById(R.id.fl_liveness_close).performClick();
        // idle(0) runs the tasks already due on the main looper without moving its clock forward.
        idle(0);

        assertTrue(liveness.isFinishing());
        assertEquals("no loading view: nothing sent", dialogs, ShadowDialog.getShownDialogs().size());
        // The fragment still shows its opening tip, so the close produced no result text.
        assertEquals("请点击开始认证按钮进行认证。", fragment.textView.getText().toString());
    }

    @Test
    public void unreadableImagesAndAPersonNotModeledGetTheirTexts() {
        DetectFragment fragment = openDetectTab("张测试", "410102199001010011");
        pickCamera(fragment, R.id.text_view_select_top);
        // The detection string is two comma-separated entries, neither of them an image the server
        // reads; the reply is the 103 text.
        complete("bm90IGEgcGljdHVyZQ==,also-not-base64");
        // the server's text stays after the refresh redraws it once
        waitFor("the 103 text after the refresh", () -> "上传的照片数据出错！".equals(fragment.textView.getText().toString())
                && fragment.textView.getTag() == null);
        // Tears down the first tab here so a second login can open a fresh one.
        closeScreens();

        // A second person who has no modeling photo.
        DetectFragment notModeled = openDetectTab("李测试", "410102199202020022");
        // the button is hidden for this person; the request is driven through the fragment's callback
        pickCamera(notModeled, R.id.text_view_select_top);
        complete("");
        // The 113 text shows first, and the refresh that follows replaces it with the not-modeled
        // tip, so the two waits must run in this order.
        waitFor("the 113 text", () -> "您还未建模，请先拍摄建模照片".equals(notModeled.textView.getText().toString()));
        waitFor("the refreshed tip", () -> "注：您尚未建模，请先建模".equals(notModeled.textView.getText().toString()));
    }

    @Test
    public void anAppealShowsAsAppealingAfterARefresh() {
        DetectFragment fragment = openDetectTab("张测试", "410102199001010011");

        // Calls the appeal request straight through HLNetworkUtils, off the screen.
        String answer = (String) call(HLNetworkUtils.getInstance()::appeal);

        assertTrue(answer, answer.contains("\"status\":\"success\""));
        // After the appeal, the server reports rzShzt "1", the status the fragment shows as
        // appealing.
        assertTrue(((String) call(HLNetworkUtils.getInstance()::getDetectInformation)).contains("\"rzShzt\":\"1\""));
        // The fragment reads the new status only when refresh is called; until then it keeps its
        // old text.
        fragment.refresh();
        waitFor("the appeal text", () -> "正在申诉中，请耐心等待结果".equals(fragment.textView.getText().toString()));
        assertEquals(View.INVISIBLE, fragment.beginDetectButton.getVisibility());
    }

    /** Logs in, opens the main screen (on the detect tab) and lets its opening refresh finish. */
    private DetectFragment openDetectTab(String name, String ids) {
        Intent next = logIn(name, ids);
        tab = Robolectric.buildActivity(TabActivity.class, next).setup();
        // 1300 ms covers the one-second delayed redraw plus margin, so the returned fragment
        // already shows its final tip.
        idleFor(1300); // its redraw comes a second after the answer
        // The detect tab is found by type among the support fragments, not by tag or position.
        for (android.support.v4.app.Fragment f : tab.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof DetectFragment) {
                return (DetectFragment) f;
            }
        }
        throw new AssertionError("no detect tab");
    }

    /** Picks a camera, checks the parameter built from the auth info and opens the liveness screen. */
    private HLLivenessDetectionActivity startDetection(DetectFragment fragment, int cameraButton) {
        // The intent is taken before the liveness screen exists, so the parameter can be checked
        // first and then passed to the screen.
        Intent intent = pickCamera(fragment, cameraButton);
        HLLivenessDetectionParameter parameter = intent.getParcelableExtra(HLKey.KeyOfLivenessParameter);
        assertEquals("认证检测", parameter.getTitle());
        assertEquals(Arrays.asList(HLLivenessAction.Blink, HLLivenessAction.OpenAndCloseMouth,
                HLLivenessAction.PutHeadUpAndDown, HLLivenessAction.TurnHeadLeftAndRight), parameter.getActions());
        // Only one of the four listed actions is asked per check, each with an action time of 6.0.
        assertEquals(1, parameter.getActionNumber());
        assertEquals(6.0f, parameter.getActionTime(), 0f);
        assertEquals(HLLivenessSafetyLevel.Level_2, parameter.getSafetyLevel());
        // Only the bottom button asks for the back camera.
        assertEquals(cameraButton == R.id.text_view_select_bottom, parameter.getIsOpenBackCamera());
        // Building the screen with this intent is what gives it the parcelled parameter; a bare
        // build would have none.
        livenessScreen = Robolectric.buildActivity(HLLivenessDetectionActivity.class, intent).setup();
        return livenessScreen.get();
    }

    /** Taps start and picks a camera in the sheet; returns the intent the manager starts. */
    private static Intent pickCamera(DetectFragment fragment, int cameraButton) {
        // Start shows the camera sheet as a dialog; the chosen button dismisses it and has the
        // manager start the liveness screen.
        fragment.beginDetectButton.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(cameraButton).performClick();
        assertFalse(sheet.isShowing());
        // The start is read from the application and consumed, so later reads see only newer
        // starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HLLivenessDetectionActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** What the liveness screen hands the manager when the engine is done. */
    private static void complete(String detectionString) {
        // Skips the liveness screen and the engine and gives the manager the same COMPLETE result
        // the screen would, with whatever detection string the test wants sent.
        HLLivenessDetectionResult result = new HLLivenessDetectionResult();
        result.resultCode = HLLivenessDetectionResultCode.COMPLETE;
        result.detectionString = detectionString;
        HLLivenessDetectionManager.getInstance().complete(result);
    }

    /** Gives the screen a surface, which opens the camera, and returns that camera. */
    private static Camera openCamera(HLLivenessDetectionActivity activity) {
        // Robolectric creates no real surface. Calling every surfaceCreated and then emitting a
        // 720×1280 surfaceChanged plays the events the screen opens its camera on.
        SurfaceView view = (SurfaceView) activity.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
        // The screen keeps its camera in the private field mCamera; null there means the open
        // failed.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        assertNotNull("the camera did not open", camera);
        return camera;
    }

    /** An NV21 frame of the preview size with the given luminance. */
    private static byte[] nv21(Camera.Size size, int luma) {
        // NV21 holds width×height luma bytes followed by interleaved chroma at quarter resolution,
        // half as many bytes again. A 4×2 frame, for example, has 8 luma and 4 chroma bytes, 12 in
        // all.
        int n = size.width * size.height;
        byte[] frame = new byte[n + n / 2];
        Arrays.fill(frame, 0, n, (byte) luma);
        // 128 is the neutral chroma value, so the frame is a flat grey of the given luma.
        Arrays.fill(frame, n, frame.length, (byte) 128);
        return frame;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time, running every task that falls due on
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Robolectric has no YuvImage.compressToJpeg (native): this one writes the luminance plane as a JPEG. */
    @Implements(YuvImage.class)
    public static class ShadowJpegYuvImage {
        @RealObject
        private YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            // getYuvData holds the frame as the YuvImage was built, with the luma plane first, one
            // byte per pixel and rows real.getWidth() long.
            byte[] data = real.getYuvData();
            BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    // Each pixel index is the row offset plus the column, shifted by the rect's
                    // origin; chroma is not read. The & 0xff turns a signed byte into 0 to 255, so
                    // (byte) 220, which is -36, gives 220 again.
                    image.getRaster().setSample(x, y, 0, data[(rect.top + y) * real.getWidth() + rect.left + x] & 0xff);
                }
            }
            try {
                // ImageIO.write returns false when no JPEG writer is found, which passes through
                // as a failed compression.
                return ImageIO.write(image, "jpg", stream);
            } catch (IOException e) {
                // An I/O failure is reported as false, the same as a failed compression.
                return false;
            }
        }
    }

}
