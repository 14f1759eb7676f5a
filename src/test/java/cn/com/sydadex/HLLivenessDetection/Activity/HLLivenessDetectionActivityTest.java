/*
 * Drives the liveness screen through its public entry points under Robolectric: the detection
 * manager, the parameter as it survives an intent parcel, and the result codes passed to the
 * manager callback. Each test starts screens through start or builds them from a parcelled intent,
 * and feeds them a fake surface with giveSurface so the camera opens. Results land in one list per
 * test, which lets assertions check both the codes and how many were reported. Engine fields are
 * read and replaced by reflection to check what the screen passed on and to force an immediate
 * finish.
 */
package cn.com.sydadex.HLLivenessDetection.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.com.sydadex.HLLivenessDetection.HLLivenessDetectionManager;
import cn.com.sydadex.HLLivenessDetection.Model.HLKey;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessAction;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessDetectionParameter;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessDetectionResultCode;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessSafetyLevel;
import cn.com.sydadex.HLLivenessDetection.Widget.HLLivenessMaskView;
import cn.com.sydadex.hllivenessdetection.R;

import com.sydadex.cplusplus.hllivenessdetection.MainActivity;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The liveness component through its public calls: the manager, the parameter parcel, the results. */
@RunWith(RobolectricTestRunner.class)
public class HLLivenessDetectionActivityTest {

    /**
     * Collects every result code the manager callback reports during one test, in order.
     */
    private final List<HLLivenessDetectionResultCode> results = new ArrayList<>();
    /**
     * Tracks each started screen so closeScreens can take it through its full lifecycle after the
     * test.
     */
    private final List<ActivityController<HLLivenessDetectionActivity>> screens = new ArrayList<>();

    /**
     * Grants the camera permission and registers camera ids 0 and 1 with default info before each
     * test, so opening a camera can succeed.
     */
    @Before
    public void addCamerasAndGrantThem() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
    }

    /**
     * Pauses, stops and destroys every screen a test started, so none leaks into the next test.
     */
    @After
    public void closeScreens() {
        for (ActivityController<HLLivenessDetectionActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void closeButtonAndBackKeyReportExitOnce() {
        // Two separate runs, each expected to report EXIT exactly once, giving the two-entry list
        // checked below.
        HLLivenessDetectionActivity closed = start(new HLLivenessDetectionParameter());
        closed.findViewById(R.id.fl_liveness_close).performClick();
        assertTrue(closed.isFinishing());

        HLLivenessDetectionActivity backed = start(new HLLivenessDetectionParameter());
        // Sends both the press and the release, so the back handling runs as for a real key.
        backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(backed.isFinishing());

        // the guide's cancel after the back key reports nothing more: one result per start
        backed.findViewById(R.id.text_view_cancel_guide_hl).performClick();
        assertEquals(Arrays.asList(HLLivenessDetectionResultCode.EXIT, HLLivenessDetectionResultCode.EXIT), results);
    }

    @Test
    @Config(shadows = ShadowBrokenCamera.class)
    public void aCameraThatFailsToOpenReportsOpenCameraFailed() {
        // With ShadowBrokenCamera every open throws, so the failure comes as soon as the surface
        // is ready.
        HLLivenessDetectionActivity screen = start(new HLLivenessDetectionParameter());

        giveSurface(screen);

        // Exactly one failure code, with its toast text and the screen finishing.
        assertEquals(Arrays.asList(HLLivenessDetectionResultCode.OPEN_CAMERA_FAILED), results);
        assertEquals("打开摄像头失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theParameterSurvivesTheParcelAsTheActivityReadsIt() {
        // Repeats the round trip for every safety level; only Level_3 asks for the back camera, so
        // the boolean is checked both ways.
        for (HLLivenessSafetyLevel level : HLLivenessSafetyLevel.values()) {
            HLLivenessDetectionParameter sent = new HLLivenessDetectionParameter()
                    .setActions(new ArrayList<>(Arrays.asList(HLLivenessAction.TurnHeadRight,
                            HLLivenessAction.PutHeadUpAndDown, HLLivenessAction.Blink)))
                    .setActionNumber(2).setActionTime(5.5f).setSafetyLevel(level)
                    .setTitle("认证检测").setOpenBackCamera(level == HLLivenessSafetyLevel.Level_3)
                    .setNoticeWhenDetectionSlowing("慢了");

            // Reads through a parcelled copy, so the parameter's Parcelable code is exercised, not
            // the original object.
            HLLivenessDetectionParameter read = parcelled(intentFor(sent)).getParcelableExtra(HLKey.KeyOfLivenessParameter);

            // the actions come back in slot order
            assertEquals(Arrays.asList(HLLivenessAction.Blink, HLLivenessAction.PutHeadUpAndDown,
                    HLLivenessAction.TurnHeadRight), read.getActions());
            assertEquals(2, read.getActionNumber());
            assertEquals(5.5f, read.getActionTime(), 0f);
            assertEquals(level, read.getSafetyLevel());
            assertEquals("认证检测", read.getTitle());
            assertEquals(level == HLLivenessSafetyLevel.Level_3, read.getIsOpenBackCamera());
            assertEquals("慢了", read.getNoticeWhenDetectionSlowing());
        }
    }

    @Test
    public void theSafetyLevelSetsTrackingAndThresholdAndTheActionsReachTheEngine() {
        // level -> {tracking, higher threshold}
        boolean[][] expected = {{false, false}, {false, true}, {true, false}, {true, true}};
        for (HLLivenessSafetyLevel level : HLLivenessSafetyLevel.values()) {
            HLLivenessDetectionParameter parameter = new HLLivenessDetectionParameter()
                    .setActions(new ArrayList<>(Arrays.asList(HLLivenessAction.TurnHeadLeft, HLLivenessAction.OpenAndCloseMouth)))
                    .setActionNumber(3).setActionTime(6f).setSafetyLevel(level).setTitle("认证检测").setOpenBackCamera(true);
            // Each level gets its own screen, kept in screens so it is closed after the test.
            screens.add(Robolectric.buildActivity(HLLivenessDetectionActivity.class, parcelled(intentFor(parameter))).setup());
            HLLivenessDetectionActivity screen = screens.get(screens.size() - 1).get();

            // The screen's engine object, read by reflection to see the settings handed to it.
            Object engine = ReflectionHelpers.getField(screen, "mainActivity");
            boolean[] handed = {ReflectionHelpers.getField(engine, "tracking"), ReflectionHelpers.getField(engine, "higherThreshold")};
            assertArrayEquals(level.name(), expected[level.ordinal()], handed);
            // The chosen actions arrive as sorted ordinals: OpenAndCloseMouth is 1 and
            // TurnHeadLeft is 5.
            assertArrayEquals(new int[] {1, 5}, ReflectionHelpers.getField(engine, "flagged"));
            assertEquals(3, (int) ReflectionHelpers.getField(engine, "actionNumber"));
            assertEquals(6f, (float) ReflectionHelpers.getField(engine, "actionTime"), 0f);
            assertEquals("认证检测", ((TextView) screen.findViewById(R.id.text_view_title_guide_hl)).getText().toString());
            giveSurface(screen);
            // setOpenBackCamera(true) must lead to id 0 being opened once the surface exists.
            assertEquals(0, ShadowCamera.getLastOpenedCameraId()); // the back camera
        }
    }

    @Test
    public void aBackKeyInTheLastSecondKeepsTheResult() {
        // The guide is turned off so detection can start without a tap.
        HLLivenessDetectionActivity screen = start(new HLLivenessDetectionParameter().setShowGuide(false));
        giveSurface(screen);
        Camera camera = ReflectionHelpers.getField(screen, "mCamera");
        // an engine that is done on the first frame
        ReflectionHelpers.setField(screen, "mainActivity", new MainActivity() {
            @Override
            public boolean HL_LivenessDectectionProc(AssetManager assets, byte[] nv21, Bitmap tip, int width, int height, int camera) {
                return true;
            }

            @Override
            public String HL_GetLivenessDetectionResults() {
                return "frames";
            }
        });
        // Lets the delay before detection runs out, so the next frame is processed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // detection begins
        // 640×480×3/2 = 460800 bytes, the size of one 640×480 NV21 frame.
        screen.onPreviewFrame(new byte[640 * 480 * 3 / 2], camera);

        // Only the press is sent, a second after the finishing frame; the list must still hold
        // COMPLETE alone, with no EXIT after it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(HLLivenessDetectionResultCode.COMPLETE), results);
    }

    @Test
    public void theMaskCoversItsOwnSizeUnderAWrapContentSpec() {
        HLLivenessMaskView mask = new HLLivenessMaskView(start(new HLLivenessDetectionParameter()), null);
        // AT_MOST limits of 720×1280 stand for a wrap_content layout, leaving the size to the mask
        // itself.
        mask.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        mask.layout(0, 0, mask.getMeasuredWidth(), mask.getMeasuredHeight());
        List<float[]> rects = new ArrayList<>();
        // A canvas that only records rectangles, so the first fill can be checked.
        mask.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rects.add(new float[] {left, top, right, bottom});
            }
        });
        // The first rectangle drawn must span exactly the measured width and height from the
        // origin.
        assertArrayEquals(new float[] {0, 0, mask.getMeasuredWidth(), mask.getMeasuredHeight()}, rects.get(0), 0f);
    }

    /** Starts detection through the manager (results recorded) and opens the screen it starts. */
    private HLLivenessDetectionActivity start(HLLivenessDetectionParameter parameter) {
        // Starts from the application context; the callback records only the result code.
        HLLivenessDetectionManager.getInstance().startLivenessDetect(RuntimeEnvironment.getApplication(), parameter,
                result -> results.add(result.resultCode));
        // Takes the intent the manager started, so the screen opens with exactly the extras the
        // manager set.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        screens.add(Robolectric.buildActivity(HLLivenessDetectionActivity.class, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    private static Intent intentFor(HLLivenessDetectionParameter parameter) {
        // Builds the intent by hand for tests that bypass the manager, such as the per-level
        // parameter checks.
        return new Intent(RuntimeEnvironment.getApplication(), HLLivenessDetectionActivity.class)
                .putExtra(HLKey.KeyOfLivenessParameter, parameter);
    }

    /** The intent as another process gets it: written to a Parcel and read back. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Rewinds to the start, otherwise reading would begin after the written data.
            parcel.setDataPosition(0);
            Intent read = Intent.CREATOR.createFromParcel(parcel);
            // Lets getParcelableExtra find the parameter class when the extras are unpacked.
            read.setExtrasClassLoader(HLLivenessDetectionParameter.class.getClassLoader());
            return read;
        } finally {
            // Returns the parcel to the pool once the copy is read.
            parcel.recycle();
        }
    }

    private static void giveSurface(HLLivenessDetectionActivity screen) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) screen.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // Announces the surface to every registered callback, as the system does when it is
        // created.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reports a 720×1280 RGBA surface, then runs queued main-thread work so camera setup
        // finishes before the test goes on.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera service that refuses every open, as Camera.open does when the camera is busy or gone. */
    @Implements(Camera.class)
    public static class ShadowBrokenCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Any camera id fails the same way, whichever camera the screen asks for.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }
}
