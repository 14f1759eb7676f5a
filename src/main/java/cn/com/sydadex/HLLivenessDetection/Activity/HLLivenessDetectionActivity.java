package cn.com.sydadex.HLLivenessDetection.Activity;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.sydadex.HLLivenessDetection.HLLivenessDetectionManager;
import cn.com.sydadex.HLLivenessDetection.Model.HLKey;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessAction;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessDetectionParameter;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessDetectionResult;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessDetectionResultCode;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessSafetyLevel;
import pub.devrel.easypermissions.EasyPermissions;
import cn.com.sydadex.HLLivenessDetection.Tools.HLCameraUtil;
import cn.com.sydadex.HLLivenessDetection.Tools.HLViewUtil;
import cn.com.sydadex.HLLivenessDetection.Widget.HLGuideView;
import cn.com.sydadex.hllivenessdetection.R;

import com.sydadex.cplusplus.hllivenessdetection.MainActivity;

import java.util.List;

/**
 * Detection runs only while a surface exists, camera permission is held and shouldBegin is true;
 * the result reaches the caller through HLLivenessDetectionManager.complete.
 */
public class HLLivenessDetectionActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, EasyPermissions.PermissionCallbacks {

    private Camera mCamera = null;
    private HLGuideView mGuideView;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private int mPreviewWidth = 0, mPreviewHeight = 0;
    private static AssetManager assetManager;
    private ImageView mTipImageView;
    private FrameLayout mBackButton;
    /**
     * Flags indexed by action order: 0 Blink, 1 mouth, 2 mouth or blink, 3 head up/down, 4 left
     * and right, 5 left, 6 right; 1 marks a requested action.
     */
    private int[] actionIntArray = new int[7];// The array of actions

    private boolean mTracking;// Whether tracking is enabled or not
    private boolean mHigherThreshold;// Whether detect with higher threshold or not

    private boolean openBackCamera = false;// Open back camera or not, the default is false
    private String noticeString;// The string which will be toasted when detect more than a period of time
    private boolean showNotice;// Whether need a notice or not
    /**
     * Set true one second after beginDetect; until then preview frames only initialise the preview
     * size.
     */
    private boolean shouldBegin = false;// Control should begin to detect or not: after TranslateAnimation() or DELAY 1000 ms
    private MainActivity mainActivity;

    private float actionTime;// The time limit of every action
    private int actionNumber = 1;// The number of action
    private boolean isShowGuide;// whether show the guide view at Activity beginning up
    private String subDirectory;// The sub directory
    private String title;// The title of Guide View
    private Bitmap tipBmp;// The bitmap showed while detecting
    private static final int RC_CAMERA_PERM = 123;// The REQUESTCODE while requesting permission of accessing camera

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.HLTheme);
        setContentView(R.layout.activity_liveness_detection);
        setup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCameraWithCheckingPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tipBmp != null && !tipBmp.isRecycled()) {
            tipBmp.recycle();
            tipBmp = null;
        }
        if (mainActivity != null)
            mainActivity.HL_DestroyLivenessDetection();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key reports EXIT, so one press yields one result;
        // once the close button is disabled (closed, or the wait before COMPLETE) it reports none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && mBackButton.isEnabled()) {
            setFailedReturn(HLLivenessDetectionResultCode.EXIT);
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * This function is used to set up the window, read the parameters, build the UI and initialize the detector
     * */
    private void setup() {
        // Kept static because every frame passes it to the native detector.
        assetManager = getAssets();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        HLViewUtil.hideVirtualKey(getWindow());
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The parameters must be read before setupUI, which uses isShowGuide and title, and before
        // the detector is initialised with the action settings.
        getParameters();
        setupUI();
        mainActivity = new MainActivity();
        boolean livenessReady = mainActivity.HL_InitLivenessDetectionWithParamters(actionNumber, actionTime, mTracking, mHigherThreshold, subDirectory, actionIntArray);
        // When the native init fails the activity finishes without reporting a result to the
        // manager callback.
        if (!livenessReady) {
            HLViewUtil.showToast(this, "此设备硬件环境不支持此功能");
            finish();
        }
    }

    /*
     * This function is used to get parameters from mainIntent
     * */
    private void getParameters() {
        HLLivenessDetectionParameter parameter = getIntent().getParcelableExtra(HLKey.KeyOfLivenessParameter);
        if (parameter == null) {
            parameter = new HLLivenessDetectionParameter();
        }
        actionNumber = parameter.getActionNumber();
        // A negative action count is clamped to 0, and with 0 the action list is ignored.
        if (actionNumber < 0) {
            actionNumber = 0;
        }
        if (actionNumber > 0) {
            List<HLLivenessAction> actions = parameter.getActions();
            for (HLLivenessAction action : actions) {
                switch (action) {
                    case Blink:
                        actionIntArray[0] = 1;
                        break;
                    case OpenAndCloseMouth:
                        actionIntArray[1] = 1;
                        break;
                    case OpenAndCloseMouthOrBlink:
                        actionIntArray[2] = 1;
                        break;
                    case PutHeadUpAndDown:
                        actionIntArray[3] = 1;
                        break;
                    case TurnHeadLeftAndRight:
                        actionIntArray[4] = 1;
                        break;
                    case TurnHeadLeft:
                        actionIntArray[5] = 1;
                        break;
                    case TurnHeadRight:
                        actionIntArray[6] = 1;
                        break;
                    default:
                        break;
                }
            }
        }

        HLLivenessSafetyLevel level = parameter.getSafetyLevel();
        // Levels 3 and 4 enable tracking; levels 2 and 4 use the higher threshold, so level 4
        // turns on both.
        mTracking = (level == HLLivenessSafetyLevel.Level_3 || level == HLLivenessSafetyLevel.Level_4);
        mHigherThreshold = (level == HLLivenessSafetyLevel.Level_2 || level == HLLivenessSafetyLevel.Level_4);

        openBackCamera = parameter.getIsOpenBackCamera();
        showNotice = parameter.getIsShowNoticeWhenDetectionSlowing();
        noticeString = parameter.getNoticeWhenDetectionSlowing();
        actionTime = parameter.getActionTime();

        isShowGuide = parameter.getIsShowGuide();
        subDirectory = parameter.getSubDirectory();
        // The sub directory is normalised to a relative path that ends in a slash, for example
        // "/models" becomes "models/".
        if (subDirectory != null && subDirectory.length() != 0) {
            if (!subDirectory.endsWith("/")) {
                subDirectory = subDirectory.concat("/");
            }
            if (subDirectory.startsWith("/")) {
                subDirectory = subDirectory.substring(1);
            }
        }
        title = parameter.getTitle();

        // Without the guide view the one-second start delay begins at once; otherwise it begins
        // after the guide slides away.
        if (!isShowGuide) {
            beginDetect();
        }
    }

    /*
     * This function is used to setup UI in the surfaceView
     * */
    private void setupUI() {
        mGuideView = (HLGuideView) findViewById(R.id.guide_view_hl);
        if (isShowGuide) {
            mGuideView.setListener(new HLGuideView.HLGuideViewListener() {
                @Override
                public void cancelButtonClicked() {
                    setFailedReturn(HLLivenessDetectionResultCode.EXIT);
                    finish();
                }

                @Override
                public void beginDetectButtonClicked() {
                    startTranslateAnimation();
                }
            });
        } else {
            mGuideView.setVisibility(View.GONE);
        }

        mTipImageView = (ImageView) findViewById(R.id.iv_liveness_tip_hl);

        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mSurfaceView.getHolder().addCallback(this);
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        // The preview is the screen width less 54dp on each side, in a 720:1280 portrait ratio;
        // for example a 1080px wide screen at 3x density gives 756 by 1344.
        params.width = HLViewUtil.getScreenWidth(this) - HLViewUtil.dp2px(this, 54) * 2;
        params.height = params.width * 1280 / 720;
        mSurfaceView.setLayoutParams(params);

        mBackButton = (FrameLayout) findViewById(R.id.fl_liveness_close);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBackButton.setEnabled(false);
                setFailedReturn(HLLivenessDetectionResultCode.EXIT);
                finish();
            }
        });

        if (mGuideView != null)
            mGuideView.setTitle(title);
    }

    /*
     * This function is used to setup animation when guide view disappeared
     * */
    public void startTranslateAnimation() {
        // The guide slides down by its own height in 200 ms, then hides and starts the delay.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, mGuideView.getHeight());
        translateAnimation.setDuration(200);
        translateAnimation.setRepeatCount(0);
        mGuideView.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mGuideView.setVisibility(View.GONE);
                beginDetect();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /*
     * This function is used to open the camera and start the preview
     * */
    private void openCamera() {
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            if (numberOfCameras == 0) { // If number of camera is zero, just return.
                return;
            }
            // Camera 0 is used as the back camera and camera 1 as the front camera; with a single
            // camera, 0 is always used.
            if (numberOfCameras == 1) { // If number of camera equals 1, open the camera with default id
                mCamera = Camera.open(0);
            } else {// If number of camera is more than 1, open the camera with depends on whether open back camera or not
                if (openBackCamera) {// Open back camera
                    mCamera = Camera.open(0);
                } else {// Open front camera
                    mCamera = Camera.open(1);
                }
            }
            mCamera.setPreviewDisplay(mHolder);

            HLCameraUtil.setSuitableCameraPreviewSize(mCamera, mSurfaceView.getWidth(), mSurfaceView.getHeight());
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);

            // Rotates the preview by 90 degrees to fit the fixed portrait orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
            // The frame callback is set after the preview starts; onPreviewFrame reads the preview
            // size from the camera on the first frame.
            mCamera.setPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            setFailedReturn(HLLivenessDetectionResultCode.OPEN_CAMERA_FAILED);
            HLViewUtil.showToast(this, "打开摄像头失败");
            finish();
        }
    }

    private void openCameraWithCheckingPermission() {
        boolean hasPermission = EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
        if (hasPermission) {
            // The camera opens only once a surface holder exists and no camera is already open,
            // because onResume and surfaceChanged both call this.
            if (mHolder != null && mCamera == null) {
                openCamera();
            }

        } else {
            EasyPermissions.requestPermissions(this, "此功能需要访问您的摄像头", RC_CAMERA_PERM, Manifest.permission.CAMERA);
        }
    }

    /*
     * This function is used to close the camera
     * */
    private void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared before release so that no frame is delivered to a released
            // camera.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mHolder = surfaceHolder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        openCameraWithCheckingPermission();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mHolder != null) {
            mHolder = null;
        }

        closeCamera();
    }

    /*
     * This function is used to control shouldBegin after certain time, the default value is 1000 ms
     * */
    private void beginDetect() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shouldBegin = true;
            }
        }, 1000);
    }

    private int frameCount = 0;
    private long averageTime = 0;

    /*
     * This function is used to receive the preview frame and process it
     * */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // A zero width means setupData has not run yet for this camera.
        if (mPreviewWidth == 0) {
            setupData(camera);
        }

        if (!shouldBegin) {
            return;
        }

        long startTime = System.currentTimeMillis();
        boolean completed;
        if (openBackCamera) {
            // The last argument tells the detector which camera is in use: 1 for back, 0 for
            // front.
            completed = mainActivity.HL_LivenessDectectionProc(assetManager, bytes, tipBmp, mPreviewWidth, mPreviewHeight, 1);
        } else {
            completed = mainActivity.HL_LivenessDectectionProc(assetManager, bytes, tipBmp, mPreviewWidth, mPreviewHeight, 0);
        }
        long endTime = System.currentTimeMillis();

        mTipImageView.setImageBitmap(tipBmp);

        // Every five frames the average time is checked, for example 1100 ms over five frames
        // gives 220, and the sum starts again.
        if (showNotice) {
            long costTime = endTime - startTime;
            frameCount++;
            averageTime += costTime;
            if (frameCount >= 5) {
                averageTime = averageTime / 5;
                if (averageTime > 200) {
                    Toast.makeText(getBaseContext(), noticeString, Toast.LENGTH_LONG).show();
                    showNotice = false;
                }
                frameCount = 0;
                averageTime = 0;
            }
        }

        // The back button is disabled so that the user cannot report EXIT during the one-second
        // wait before COMPLETE.
        if (completed) {
            mBackButton.setEnabled(false);
            final HLLivenessDetectionResult result = new HLLivenessDetectionResult();
            result.resultCode = HLLivenessDetectionResultCode.COMPLETE;

            result.detectionString = mainActivity.HL_GetLivenessDetectionResults();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();

                    HLLivenessDetectionManager manager = HLLivenessDetectionManager.getInstance();
                    manager.complete(result);
                }
            }, 1000);
        }
    }


    /*
     * This function is used to set the preview width and height, also create a bitmap to store preview frame
     * */
    private void setupData(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        mPreviewWidth = parameters.getPreviewSize().width;
        mPreviewHeight = parameters.getPreviewSize().height;
        if (tipBmp == null) {
            // The tip bitmap has a fixed 420 by 90 size and is filled by the detector on each
            // frame.
            tipBmp = Bitmap.createBitmap(420, 90, Bitmap.Config.ARGB_8888);
        }
    }

    /*
     * This function is used to set the result code and return result with failed code
     * */
    private void setFailedReturn(HLLivenessDetectionResultCode code) {
        // The result carries only the code; detectionString is left unset on failure and exit.
        HLLivenessDetectionResult result = new HLLivenessDetectionResult();
        result.resultCode = code;

        HLLivenessDetectionManager manager = HLLivenessDetectionManager.getInstance();
        manager.complete(result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Opens the camera once a surface holder is set; else surfaceChanged opens it.
        openCameraWithCheckingPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        HLViewUtil.showToast(this, "请开放摄像头权限！");
        finish();
    }
}
