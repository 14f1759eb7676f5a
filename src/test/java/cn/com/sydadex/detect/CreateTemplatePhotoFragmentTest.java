/*
 * Exercises CreateTemplatePhotoFragment inside TabActivity under Robolectric. A seed person logs
 * in, the modeling tab is found, and each photo slot is tapped to start a camera screen whose
 * result is fed back through receiveResult. The JpegCamera shadow makes the real camera screens
 * produce a chosen JPEG, so cropping and sizes can be checked, while give skips the camera and
 * hands the fragment a temp file directly. Commits post to the test server, and get reads the
 * stored modeling and auth info back. Activities opened through open are destroyed newest first
 * after each test, and camera info is reset before and after.
 */
package cn.com.sydadex.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkErrorCode;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkUtils;
import cn.com.sydadex.utils.HLPhotograph.Activity.HLCertificatePhotographActivity;
import cn.com.sydadex.utils.HLPhotograph.Activity.HLNormalPhotographActivity;
import cn.com.sydadex.utils.ImageUtil;

import com.makeramen.roundedimageview.RoundedDrawable;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The modeling tab with both photo screens, the upload and the tip, against the backend stand-in. */
@Config(shadows = CreateTemplatePhotoFragmentTest.JpegCamera.class)
public class CreateTemplatePhotoFragmentTest extends AppTestBase {

    /**
     * ShadowCamera hands the JPEG callback an empty array; this one hands it {@link #jpeg}, keeps the last opened
     * camera and, as camera drivers do, refuses a focus or flash mode that the camera does not list.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Set by shoot before each shutter tap. The field is static, so it is shared across tests.
         */
        public static byte[] jpeg;
        /**
         * The camera from the last open call, or null until a screen opens one. addCameras clears
         * it, so a test can tell whether and when a screen opened the camera.
         */
        public static Camera current;
        @RealObject private Camera camera;

        @Implementation
        protected static Camera open(int id) {
            // Delegates to ShadowCamera and records the returned camera.
            return current = ShadowCamera.open(id);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback cb) {
            // Calls only the JPEG callback, at once and on the calling thread, so the screen
            // handles the picture before performClick returns.
            cb.onPictureTaken(jpeg, camera);
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // Each pair is a requested mode and the parameter key whose value lists the supported
            // modes, separated by commas.
            String[][] modes = {{parameters.getFocusMode(), "focus-mode-values"}, {parameters.getFlashMode(), "flash-mode-values"}};
            for (String[] mode : modes) {
                String supported = parameters.get(mode[1]);
                // A null mode passes. A set mode throws when the list is missing or lacks it; for
                // example, focus mode auto against a list of continuous-picture,fixed throws.
                if (mode[0] != null && (supported == null || !Arrays.asList(supported.split(",")).contains(mode[0]))) {
                    throw new RuntimeException("setParameters failed");
                }
            }
            super.setParameters(parameters);
        }
    }

    /**
     * Controllers in opening order, so close can destroy them newest first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private TabActivity tab;
    private CreateTemplatePhotoFragment fragment;

    @Before
    public void cameras() {
        addCameras();
    }

    /** A back camera (id 0) and a front one (id 1), as the photo screens take the ids. */
    public static void addCameras() {
        // Drops the previous test's cameras and its last opened camera.
        ShadowCamera.clearCameraInfo();
        JpegCamera.current = null;
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // A facing of 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT, so each id equals
            // its facing value.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @After
    public void close() {
        // Destroys newest first, so a camera screen goes before the tab that started it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void facePhotoIsTakenSavedAndShownInItsSlot() {
        openModelingTab("李测试", "410102199202020022", "您还未建模，请点击图片建模");

        // tap returns the intent the fragment started, which is also the request replayed below.
        Intent request = tap(R.id.imageView1);
        assertEquals(HLNormalPhotographActivity.class.getName(), request.getComponent().getClassName());
        Activity camera = open(request);
        // The 120 x 160 picture is shown whole on the face screen.
        shoot(camera, R.id.surface_view_normal_photograph, R.id.photograph_button_normal_photograph, jpeg(120, 160));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.view_photo_showing_normal_photograph).getVisibility());
        assertSize(120, 160, ((ImageView) camera.findViewById(R.id.image_view_photo_showing_normal_photograph)).getDrawable());

        camera.findViewById(R.id.button_sure_normal_photograph).performClick();
        assertTrue(camera.isFinishing());
        // The face screen finishes with 222 and a file Uri under an HLPhoto directory.
        assertEquals(222, shadowOf(camera).getResultCode());
        Uri saved = shadowOf(camera).getResultIntent().getData();
        assertTrue(saved.getPath().endsWith(".jpg") && saved.getPath().contains("/HLPhoto/"));
        assertSize(120, 160, BitmapFactory.decodeFile(saved.getPath()));

        // The request and result are replayed to the tab as an activity result, which reaches the
        // fragment and fills the slot.
        shadowOf(tab).receiveResult(request, 222, shadowOf(camera).getResultIntent());
        assertSize(120, 160, slot(R.id.imageView1).getDrawable());
        // the base64 is kept: the commit now asks for the next photo instead of the face
        commitAndExpect("请拍身份证正面照");
    }

    @Test
    public void idCardSidesAreCroppedToTheFrameAndShownRotated() throws Exception {
        openModelingTab("李测试", "410102199202020022", "您还未建模，请点击图片建模");
        // For each side: the slot, the frame drawable the screen must show, and the
        // CertificateType extra (0 for front, 1 for back).
        int[][] sides = {{R.id.imageView2, R.drawable.idcard_front, 0}, {R.id.imageView3, R.drawable.idcard_back, 1}};
        for (int[] side : sides) {
            Intent request = tap(side[0]);
            assertEquals(HLCertificatePhotographActivity.class.getName(), request.getComponent().getClassName());
            assertEquals(side[2], request.getIntExtra("CertificateType", -1));
            Activity camera = open(request);
            // Both the manifest entry and the running screen ask for landscape.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                    camera.getPackageManager().getActivityInfo(camera.getComponentName(), 0).screenOrientation);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, camera.getRequestedOrientation());
            assertEquals(side[1], shadowOf(camera.findViewById(R.id.image_view_rectangle).getBackground()).getCreatedFromResId());

            // a 960x540 picture: the card frame is x 205, y 95, 550 x 350
            shoot(camera, R.id.surface_view_id_card, R.id.photograph_button_id_card, jpeg(960, 540));
            // The crop is the centred frame: (960 − 550) / 2 = 205 and (540 − 350) / 2 = 95, so
            // the preview shows 550 x 350.
            assertEquals(View.VISIBLE, camera.findViewById(R.id.view_photo_showing_id_card).getVisibility());
            assertSize(550, 350, ((ImageView) camera.findViewById(R.id.image_view_photo_showing_id_card)).getDrawable());
            camera.findViewById(R.id.button_sure_id_card).performClick();
            // ID card screens finish with 223, unlike the face screen's 222.
            assertEquals(223, shadowOf(camera).getResultCode());

            shadowOf(tab).receiveResult(request, 223, shadowOf(camera).getResultIntent());
            // The slot shows the card a quarter turn round, so 550 x 350 becomes 350 x 550.
            assertSize(350, 550, slot(side[0]).getDrawable());
        }
    }

    @Test
    public void uploadStoresThePhotosAndLocksTheTabUnderReview() throws Exception {
        openWithAllThreePhotos();

        fragment.getView().findViewById(R.id.commitbtn).performClick();
        // The tip changes only after the server replies, so it is used to wait for the upload.
        waitFor("the review tip", () -> "您的信息正在审核中，请耐心等待".equals(text(R.id.tip)));
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.commitbtn).getVisibility());
        // Under review, tapping a slot starts no camera screen.
        assertNull(tapOrNull(R.id.imageView1));
        assertNull(tapOrNull(R.id.imageView2));

        // Reads back from the server: sfjm 1 and shzt 0 after the upload, and the auth info
        // reports checking as true.
        JSONObject modeling = new JSONObject(get(true));
        assertEquals(1, modeling.getInt("sfjm"));
        assertEquals(0, modeling.getInt("shzt"));
        assertEquals("true", new JSONObject(get(false)).getString("checking"));
        // Each stored field and the size its image on the server must have. The sizes equal those
        // given in openWithAllThreePhotos, so each photo is stored at the size it was taken.
        String[][] stored = {{"jmzp", "60", "80"}, {"sfzzm", "86", "54"}, {"sfzfm", "88", "56"}};
        for (String[] photo : stored) {
            Bitmap bitmap = ImageUtil.getUrlImgToBitmap(SERVER.imageUrl() + modeling.getString(photo[0]));
            assertSize(Integer.parseInt(photo[1]), Integer.parseInt(photo[2]), bitmap);
        }
    }

    @Test
    public void aReplyWithoutItsMessageGivesTheButtonBack() throws Exception {
        openWithAllThreePhotos();
        // Every reply body is swapped for JSON that has only a status, keeping the content type.
        // The fragment must show its bad-data toast and give the button back.
        withInterceptor(chain -> {
            Response reply = chain.proceed(chain.request());
            return reply.newBuilder().body(ResponseBody.create(reply.body().contentType(), "{\"status\":\"fail\"}")).build();
        }, () -> commitAndExpect("服务器返回数据有误"));
    }

    @Test
    public void aMissingPhotoIsNamedAndNothingIsSent() throws Exception {
        openModelingTab("李测试", "410102199202020022", "您还未建模，请点击图片建模");
        // Each commit names the first missing photo in the order face, front, back; filling one
        // slot moves the toast on to the next.
        commitAndExpect("请拍人像照");
        give(R.id.imageView1, 222, 60, 80);
        commitAndExpect("请拍身份证正面照");
        give(R.id.imageView2, 223, 86, 54);
        commitAndExpect("请拍身份证反面照");
        // a result that is not a photo (closed screen, unreadable file) keeps the slot empty
        Intent request = tap(R.id.imageView3);
        shadowOf(tab).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(tab).receiveResult(request, 223, new Intent().setData(Uri.parse("/nonexistent/none.jpg")));
        commitAndExpect("请拍身份证反面照");
        // sfjm is still 0 on the server, so none of these commits uploaded anything.
        assertEquals(0, new JSONObject(get(true)).getInt("sfjm"));
    }

    @Test
    public void anUploadWithoutAValidSessionReturnsToLogin() throws Exception {
        openWithAllThreePhotos();
        // Resetting the server drops the session, so the upload's reply reports an expired login.
        SERVER.reset();

        fragment.getView().findViewById(R.id.commitbtn).performClick();
        // The login screen is started on the application, not on the tab, which then finishes.
        waitFor("the way back to login", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tab.isFinishing());
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The button's label and enabled state are restored before leaving.
        assertEquals("上传", text(R.id.commitbtn));
        assertTrue(fragment.getView().findViewById(R.id.commitbtn).isEnabled());
    }

    @Test
    public void tipFollowsTheModelingAndAuthState() {
        // refused, then refreshed to what the server holds: modeled and reviewed (openModelingTab)
        openModelingTab("张测试", "410102199001010011", "您已建模成功，无需建模");
        expectTip("您已建模成功，无需建模", View.INVISIBLE, true);
        Global global = Global.getInstance();

        // Each step changes one field on Global and keeps the earlier ones. Status 0 with sfjm
        // still 1 gives the awaiting-review tip.
        global.mySetInformation.setStatus(0);
        expectTip("您已建模，请耐心等待审核结果", View.INVISIBLE, true);
        global.myAtteInformation.setCheckingModelingPhoto(true);
        // Checking photos outranks status 0.
        expectTip("您的信息正在审核中，请耐心等待", View.INVISIBLE, true);
        // An auth shzt of 11 outranks checking photos, since checking is still true here.
        global.myAtteInformation.setrzShzt("11");
        expectTip("您已认证成功，无需再建模", View.INVISIBLE, true);
        global.myAtteInformation.setrzShzt("");
        global.myAtteInformation.setCheckingModelingPhoto(false);
        // Only with shzt empty, checking false and sfjm 0 does the tip invite modeling. The wait
        // allows for a tip that is written after showTip returns.
        global.mySetInformation.setsfjm(0);
        fragment.showTip();
        waitFor("the tip", () -> "您还未建模，请点击图片建模".equals(text(R.id.tip)));
    }

    // ---- helpers ----

    /** Opens the modeling tab and waits for its refresh: the tip then shows the state the server holds. */
    private void openModelingTab(String name, String ids, String serverTip) {
        // The login result intent is opened directly, so tab is the TabActivity that login would
        // start.
        tab = (TabActivity) open(logIn(name, ids));
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (f instanceof CreateTemplatePhotoFragment) {
                fragment = (CreateTemplatePhotoFragment) f;
            }
        }
        // a refused modeling, which no seed person has, until the refresh brings the server's state
        Global.getInstance().mySetInformation.setsfjm(1);
        // Status -1 with sfjm 1 is the refused state, which shows the commit button and leaves the
        // slots open.
        Global.getInstance().mySetInformation.setStatus(-1);
        expectTip("审核未通过，请重新建模", View.VISIBLE, false);
        // Tapping ll_setmy makes the fragment refresh from the server; the wait on the tip marks
        // the refresh as done.
        tab.findViewById(R.id.ll_setmy).performClick();
        waitFor("the server's state", () -> serverTip.equals(text(R.id.tip)));
    }

    private Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs the screen through create, start and resume, and the controller is kept
            // for close.
            ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the screen's surface ready (the camera opens), then takes a picture that is the given JPEG. */
    private static void shoot(Activity camera, int surface, int button, byte[] jpeg) {
        // The camera opens only once the surface is ready, so it must come before the shutter tap.
        surfaceReady(camera, surface);
        JpegCamera.jpeg = jpeg;
        camera.findViewById(button).performClick();
    }

    /** The SurfaceView's holder callbacks, as a shown surface calls them. */
    public static void surfaceReady(Activity activity, int surface) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) Shadow.extract(activity.findViewById(surface))).getFakeSurfaceHolder();
        // Callbacks are called from a copy of the list, so a callback can change the holder's list
        // while it runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Reports format 0 and a size of 480 x 800 as the changed surface.
        holder.emitSurfaceChanged(0, 480, 800);
    }

    /**
     * Opens a face photo screen (either version), taps flash, pinches and grants the camera before
     * the surface is ready: the camera opens only on the surface.
     */
    public static void flashPinchAndGrantBeforeTheSurface(Class<? extends Activity> screen) {
        addCameras();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Activity activity = controller.get();
        activity.findViewById(R.id.flash_button_normal_photograph).performClick();
        // Flash and pinch happen with no camera open yet and must not need one.
        pinch(activity, 100, 300);
        ((EasyPermissions.PermissionCallbacks) activity).onPermissionsGranted(111, Collections.singletonList(Manifest.permission.CAMERA));
        // Granting the permission alone opens no camera.
        assertNull(JpegCamera.current);
        surfaceReady(activity, R.id.surface_view_normal_photograph);
        // Once the surface exists, the preview is shown on that surface's holder.
        assertSame(((SurfaceView) activity.findViewById(R.id.surface_view_normal_photograph)).getHolder(),
                ((ShadowCamera) Shadow.extract(JpegCamera.current)).getPreviewDisplay());
        controller.pause().stop().destroy();
        ShadowCamera.clearCameraInfo();
    }

    /** Two fingers go down the given distance apart and move to the other distance. */
    public static void pinch(Activity activity, float from, float to) {
        // Puts pointer index 1 in the action's index bits, so the second finger goes down next to
        // the first.
        activity.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        activity.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, to));
    }

    private static MotionEvent twoFingers(int action, float spacing) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Both fingers sit on one row, at x = 100 and x = 100 + spacing.
            coords[i].x = 100 + i * spacing;
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers, meta state 0, button state 0, precision 1 on both axes, and device, edge
        // flags, source and flags all 0.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private Intent tap(int slot) {
        Intent intent = tapOrNull(slot);
        assertTrue("the slot starts its camera screen", intent != null);
        return intent;
    }

    private Intent tapOrNull(int slot) {
        fragment.getView().findViewById(slot).performClick();
        // Returns null when the tap started nothing. Each call consumes the started intent, so
        // intents from earlier taps do not leak into it.
        return shadowOf(tab).getNextStartedActivity();
    }

    /** Taps a slot and hands the fragment a saved photo of that size, as the camera screen would. */
    /** The unmodeled person's modeling tab with all three photos taken (60x80, 86x54, 88x56). */
    private void openWithAllThreePhotos() throws IOException {
        openModelingTab("李测试", "410102199202020022", "您还未建模，请点击图片建模");
        give(R.id.imageView1, 222, 60, 80);
        give(R.id.imageView2, 223, 86, 54);
        give(R.id.imageView3, 223, 88, 56);
    }

    /**
     * Writes a JPEG of the given size to the cache dir and returns it to the fragment as a path
     * Uri, as a camera screen's result would.
     */
    private void give(int slot, int resultCode, int width, int height) throws IOException {
        Intent request = tap(slot);
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(width, height));
        }
        shadowOf(tab).receiveResult(request, resultCode, new Intent().setData(Uri.parse(file.getPath())));
    }

    private void commitAndExpect(String toast) {
        View commit = fragment.getView().findViewById(R.id.commitbtn);
        commit.performClick();
        // Waits until this exact toast is the latest one, because the check may come before or
        // after the reply.
        waitFor("the toast", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("上传", ((TextView) commit).getText().toString());
        assertTrue(commit.isEnabled());
    }

    private void expectTip(String tip, int commitVisibility, boolean locked) {
        fragment.showTip();
        waitFor("the tip", () -> true);
        assertEquals(tip, text(R.id.tip));
        assertEquals(commitVisibility, fragment.getView().findViewById(R.id.commitbtn).getVisibility());
        // A slot is locked when tapping it starts no screen.
        assertEquals(locked, tapOrNull(R.id.imageView1) == null);
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private ImageView slot(int id) {
        return (ImageView) fragment.getView().findViewById(id);
    }

    /** The modeling (true) or auth (false) info the stand-in reports for the logged-in person. */
    private static String get(boolean modeling) {
        // The callback may run on another thread, so the body goes through an AtomicReference that
        // waitFor polls. A failure stores a text too, so the wait still ends.
        AtomicReference<String> body = new AtomicReference<>();
        HLNetworkUtils.HLNetworkCallBack callBack = new HLNetworkUtils.HLNetworkCallBack() {
            @Override
            public void success(String response) {
                body.set(response);
            }

            @Override
            public void failed(HLNetworkErrorCode error, Exception e) {
                body.set("failed " + error);
            }
        };
        if (modeling) {
            HLNetworkUtils.getInstance().getTemplatePhotoInformation(callBack);
        } else {
            HLNetworkUtils.getInstance().getDetectInformation(callBack);
        }
        waitFor("the server's answer", () -> body.get() != null);
        return body.get();
    }

    public static void assertSize(int width, int height, Object image) {
        // Accepts a RoundedDrawable, a BitmapDrawable or a Bitmap; anything else fails the cast.
        Bitmap bitmap = image instanceof RoundedDrawable ? ((RoundedDrawable) image).getSourceBitmap()
                : image instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) image).getBitmap() : (Bitmap) image;
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A flat colour, so only the picture's size matters to the checks.
        bitmap.eraseColor(Color.rgb(200, 160, 120));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressed at quality 90 into an in-memory JPEG that both the camera shadow and give
        // use.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
