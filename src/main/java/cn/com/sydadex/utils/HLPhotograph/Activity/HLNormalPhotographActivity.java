/*
 * Runs a full-screen portrait camera screen that shows a live preview, takes a JPEG and turns it
 * upright (mirroring front-camera shots). It shows the photo for review and, once confirmed, saves
 * it and returns its path to the caller as result data. Permissions are requested in onCreate, but
 * the camera opens only once camera permission is held, a surface holder exists and no camera is
 * already open. That open is tried from onResume, surfaceChanged and the permission-granted
 * callback; onPause and surfaceDestroyed release the camera. Two layers are swapped between
 * preview and review, and a two-finger pinch steps the zoom in increments computed when the camera
 * opens.
 */
package cn.com.sydadex.utils.HLPhotograph.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.sydadex.R;
import cn.com.sydadex.utils.HLPhotograph.Util.HLCameraUtil;
import cn.com.sydadex.utils.HLPhotograph.Util.HLPhotographUtil;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own click listener, surface callback and permission callback, so all of these routes
 * meet in the methods below and share the camera field.
 */
public class HLNormalPhotographActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback, EasyPermissions.PermissionCallbacks {

    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    /**
     * Null whenever no camera is open; openCameraWithRequestPermission relies on this to avoid
     * opening twice, and closeCamera resets it after release.
     */
    private Camera mCamera;
    /**
     * Preview and controls layer; it and mPhotoShowingView are visible one at a time, swapped on
     * capture and again on retake.
     */
    private FrameLayout mPhotographView;
    private FrameLayout mPhotoShowingView;
    private ImageView mPhotoShowingImageView;
    private Button mPhotoButton;

    /**
     * Set when takePicture is issued and cleared when the JPEG callback finishes or the camera is
     * closed, so a second tap cannot start an overlapping capture.
     */
    private boolean isTakingPicture = false;
    /**
     * Kept across reopening, so openCamera reapplies the same flash mode after a camera switch or
     * resume.
     */
    private boolean isTurnOnFlash = false;

    /**
     * Last processed photo awaiting confirmation; the picture callback recycles it when a newer
     * shot replaces it.
     */
    private Bitmap mPicture;

    /**
     * Holds a Camera facing constant that is also passed straight to Camera.open as the camera
     * index.
     */
    private int mCurrentCameraId = 0;
    /**
     * Static, so it outlives a single instance within the process; onDestroy clears it.
     */
    private static boolean mIsRequestingPermission = false;

    private float mPreSpacing = 1.0f; //设置两只手指初始间距为1
    /**
     * Intent extra key: a missing extra or CameraTypeBack selects the back camera, and any other
     * value selects the front one.
     */
    public static final String KeyOfCameraType = "CameraType";
    public static final int CameraTypeFront = 0;
    public static final int CameraTypeBack = 1;
    /**
     * Result code sent with the saved photo's Uri; leaving without confirming sets no result.
     */
    public static final int RESULT_CODE_NORMAL_PHOTOGRAPH = 222;

    private static final int PERMISSION_REQUEST_CODE = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(R.style.FullScreenTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_photograph);

        // The request is asynchronous; the camera is opened later from onResume, surfaceChanged or
        // onPermissionsGranted.
        requestPermission(); //打开权限

        setupUI();
        setupData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCameraWithRequestPermission(); //打开相机
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera(); //关闭相机
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mJpeg = null;
        mIsRequestingPermission = false;
    }

    private void requestPermission() {
        if(!mIsRequestingPermission) { //标记为正在申请权限，避免重复申请
            mIsRequestingPermission = true;
            // Both permissions are requested together if either one is missing.
            if(!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                EasyPermissions.requestPermissions(this, "此 APP 需要访问您的摄像头和媒体资料库", PERMISSION_REQUEST_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
            }
        }
    }

    private void setupUI() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //设置为强制竖屏状态

        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view_normal_photograph);
        // Registering this callback is what fills mHolder, which openCamera needs as the preview
        // target.
        mSurfaceView.getHolder().addCallback(this);
        mPhotographView = (FrameLayout) findViewById(R.id.view_normal_photograph);
        mPhotoShowingView = (FrameLayout) findViewById(R.id.view_photo_showing_normal_photograph);
        mPhotoShowingImageView = (ImageView) findViewById(R.id.image_view_photo_showing_normal_photograph);

        Button closeButton = (Button) findViewById(R.id.close_button_normal_photograph);
        closeButton.setOnClickListener(this);
        Button flashButton = (Button) findViewById(R.id.flash_button_normal_photograph);
        flashButton.setOnClickListener(this);
        mPhotoButton = (Button) findViewById(R.id.photograph_button_normal_photograph);
        mPhotoButton.setOnClickListener(this);
        Button retakeButton = (Button) findViewById(R.id.button_retake_normal_photograph);
        retakeButton.setOnClickListener(this);
        Button sureButton = (Button) findViewById(R.id.button_sure_normal_photograph);
        sureButton.setOnClickListener(this);
        Button changeCameraButton = (Button) findViewById(R.id.change_camera_button_normal_photograph);
        changeCameraButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button_normal_photograph:
                finish();
                break;

            case R.id.photograph_button_normal_photograph:
                // Disabled before the check; it is re-enabled by retake, or by closeCamera if a
                // capture was pending.
                mPhotoButton.setEnabled(false);
                if(!isTakingPicture && null != mCamera) {
                    isTakingPicture = true;
                    // Only the JPEG callback is given; the shutter and raw callbacks are null.
                    mCamera.takePicture(null, null, mJpeg); //拍照
                }
                break;

            case R.id.flash_button_normal_photograph:
                // 相机未打开或不支持闪光灯(多数前置摄像头)时不切换
                List<String> flashModes = null == mCamera ? null : mCamera.getParameters().getSupportedFlashModes();
                if(null == flashModes || !flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    break;
                }
                // The icon is chosen from the state before toggling, so turning flash on shows the
                // on icon.
                v.setBackgroundResource(isTurnOnFlash ? R.drawable.hl_camera_flash_off : R.drawable.hl_camera_flash_on);
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(isTurnOnFlash ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_ON);
                mCamera.setParameters(parameters);
                isTurnOnFlash = !isTurnOnFlash;
                break;

            case R.id.button_retake_normal_photograph:
                // mPicture is kept until the next capture replaces it, so only the view is cleared
                // here.
                mPhotoShowingImageView.setImageBitmap(null);
                mCamera.startPreview(); //重新开启预览
                mPhotoShowingView.setVisibility(View.INVISIBLE);
                mPhotographView.setVisibility(View.VISIBLE);
                mPhotoButton.setEnabled(true);
                break;

            case R.id.button_sure_normal_photograph:
                if(null != mPicture) {
                    // Saves at quality 100 and uses the returned string as the result Uri; with no
                    // photo, no result is set and the screen just closes.
                    String photoPath = HLPhotographUtil.getInstance().savePhoto(mPicture, 100);
                    Uri photoUri = Uri.parse(photoPath);

                    Intent resultIntent = new Intent();
                    resultIntent.setData(photoUri);
                    setResult(RESULT_CODE_NORMAL_PHOTOGRAPH, resultIntent);
                }
                finish();
                break;

            case R.id.change_camera_button_normal_photograph:
                changeCamera();
                break;

            default:
                break;
        }
    }

    private void setupData() {
        // Maps the intent value to a facing constant, which later doubles as the camera index.
        mCurrentCameraId = getIntent().getIntExtra(KeyOfCameraType, CameraTypeBack) == CameraTypeBack ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    private void showToast(final String text) {
        // Posted to the UI thread so the toast can be requested from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openCameraWithRequestPermission() {
        // Without camera permission this returns quietly; onPermissionsGranted calls back here
        // once it is granted.
        if(!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            return;
        }

        if(null == mHolder || null != mCamera) { //没有可用的 Surface 或相机已打开时直接退出
            return;
        }

        openCamera();
    }

    private void closeCamera() {
        // Preview is stopped and callbacks cleared before release; nulling mCamera lets a later
        // open proceed.
        if (null != mCamera) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            // 释放后不会再有拍照回调，未完成的拍照作废，拍照按钮恢复
            if (isTakingPicture) {
                isTakingPicture = false;
                mPhotoButton.setEnabled(true);
            }
        }
    }

    private void changeCamera() {
        // With a single camera there is nothing to switch to.
        if(Camera.getNumberOfCameras() == 1) {
            return;
        }

        closeCamera();
        mCurrentCameraId = mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera();
    }

    private void openCamera() {
        try {
            // No camera at all ends the screen with a toast.
            int cameraNumbers = Camera.getNumberOfCameras();

            if(cameraNumbers == 0) {
                showToast("未检测到摄像头");
                finish();
                return;
            }
            // An index past the last camera falls back to the last one; for example, front index 1
            // on a device with one camera becomes index 0.
            if(mCurrentCameraId + 1 > cameraNumbers) {
                mCurrentCameraId = cameraNumbers - 1;
            }

            // An open failure, such as the camera being busy, throws and is handled by the catch
            // below.
            mCamera = Camera.open(mCurrentCameraId);

            if (null != mCamera) {
                mCamera.setPreviewDisplay(mHolder);

                //计算合适到预览尺寸
                int width = mSurfaceView.getWidth();
                int height = mSurfaceView.getHeight();

                HLCameraUtil.setBoundingSuitableCameraPreviewSize(mCamera, width, height);
                HLCameraUtil.setBoundingSuitableCameraPictureSize(mCamera, width, height);

                // Parameters are read after the util calls, and all changes below are applied
                // together by setParameters.
                Camera.Parameters parameters = mCamera.getParameters();

                //闪光灯
                parameters.setFlashMode(isTurnOnFlash ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);

                //对焦模式(相机支持时)
                List<String> focusModes = parameters.getSupportedFocusModes();
                // Continuous picture focus is used only for the back camera, and only when the
                // camera lists it as supported.
                if(mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK && null != focusModes
                        && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);//1连续对焦
                }

                //设置图片旋转角度
                parameters.setRotation(mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270);
                mCamera.setDisplayOrientation(90);
                mCamera.setParameters(parameters);

                mCamera.startPreview(); //开启预览
                // The zoom step is recomputed each time a camera opens, since maximum zoom can
                // differ between cameras.
                setupZoom(mCamera);
            }
        }catch (Exception e) {
            // Any failure while opening shows a toast and closes the screen.
            e.printStackTrace();
            showToast("打开摄像头失败");
            finish();
        }
    }

    /**
     * Runs after takePicture: it freezes the preview, swaps to the review layer, then decodes,
     * rotates, mirrors and displays the photo.
     */
    private Camera.PictureCallback mJpeg = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                mCamera.stopPreview(); //停止预览

                mPhotoShowingView.setVisibility(View.VISIBLE);
                mPhotographView.setVisibility(View.INVISIBLE);

                // If the camera already turned the JPEG upright, it is taller than wide and the
                // rotation step below is skipped.
                Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);

                //处理保存图片的旋转角度
                if (picture.getWidth() > picture.getHeight()) {
                    /**
                     * 后置：顺时针旋转90度
                     *
                     * 前置：逆时针旋转90度
                     */
                    if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) { //后置
                        // For example, a 4000x3000 back-camera shot becomes 3000x4000 after a 90
                        // degree turn.
                        picture = rotateBitmap(picture, 90);
                    }else { //前置
                        picture = rotateBitmap(picture, 270);
                    }
                }

                //如果在使用前置摄像头则将图片左右对调
                int width = picture.getWidth();
                int height = picture.getHeight();
                // Only front-camera shots are mirrored left to right. They are mirrored after
                // rotation so the saved photo matches what the user saw in the preview.
                if(Camera.CameraInfo.CAMERA_FACING_FRONT == mCurrentCameraId) {
                    Matrix matrix = new Matrix();
                    // A horizontal scale of -1 flips the image left to right.
                    matrix.postScale(-1, 1);
                    picture = Bitmap.createBitmap(picture, 0, 0, width, height, matrix, true);
                }

                //回收上一次到位图资源
                if(null != mPicture && !mPicture.isRecycled()) {
                    mPicture.recycle();
                    mPicture = null;
                }

                mPicture = picture; //赋值当前位图

                //展示图片
                mPhotoShowingImageView.setImageBitmap(picture);

                // The capture is done, but the shutter button stays disabled until retake.
                isTakingPicture = false;
            } catch (Exception e) {
                e.printStackTrace();
                // Any decode or transform failure only clears the busy flag.
                isTakingPicture = false;
            }
        }
    };

    //旋转图片
    public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        // With filtering on; for 90 or 270 degrees the result has width and height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private int mMaxZoom = 0;
    private int mZoomInterval = 0;
    /**
     * Splits the zoom range into about 15 steps: a max zoom of 60 gives a step of 4, while a max
     * below 15 uses a step of 2. If zoom is unsupported, the previous values are left unchanged.
     */
    private void setupZoom(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            mMaxZoom = parameters.getMaxZoom();
            mZoomInterval = 2;
            if(mMaxZoom >= 15) {
                mZoomInterval = mMaxZoom / 15;
            }
        }
    }

    /**
     * Moves zoom one step and clamps it to 0 through mMaxZoom; for example, with max 60, step 4
     * and current 58, zooming in gives 62, which is clamped to 60.
     */
    private void zoom(boolean isZoomIn, Camera camera) {
        if(null == camera) { //相机未打开时不缩放
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            int currentZoom = parameters.getZoom();
            if(isZoomIn) { //放大
                if(currentZoom >= mMaxZoom) {
                    return;
                }
                currentZoom += mZoomInterval;
                if(currentZoom > mMaxZoom) {
                    currentZoom = mMaxZoom;
                }
            }else { //缩小
                if(currentZoom <= 0) {
                    return;
                }
                currentZoom -= mZoomInterval;
                if(currentZoom < 0) {
                    currentZoom = 0;
                }
            }
            Log.e("bbb", String.valueOf(currentZoom));
            parameters.setZoom(currentZoom);
            camera.setParameters(parameters);
        }
    }

    /**
     * 计算两手指之间的距离
     */
    private float getFingerSpacing(MotionEvent event) {
        // Euclidean distance between the first two pointers; callers ensure two pointers are
        // present.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only events with exactly two pointers are treated as a pinch.
        if(event.getPointerCount() == 2) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN: //多点触摸
                    // The baseline is reset whenever a second finger lands.
                    mPreSpacing = getFingerSpacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 1.得到新的间距
                    float newDistance = getFingerSpacing(event);
                    Log.e("aaa", String.valueOf(newDistance));
                    // 2.跟上一次记录的间距做比较
                    if (newDistance > mPreSpacing) {
                        // The baseline moves only when a step fires, so slow motion builds up:
                        // with a baseline of 100, moving to 115 does nothing, and 121 zooms in and
                        // sets the baseline to 121.
                        if (newDistance - mPreSpacing > 20){
                            zoom(true, mCamera);
                            // 3.更新间距
                            mPreSpacing = newDistance;
                        }
                    } else if (newDistance < mPreSpacing) {
                        if (mPreSpacing - newDistance > 20){
                            zoom(false, mCamera);
                            mPreSpacing = newDistance;
                        }
                    }
                    break;
            }
        }
        // The event is still passed to the default handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only stored here; the camera opens in surfaceChanged, once the surface has a size.
        mHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Later size changes do not reopen the camera, because the open is skipped while mCamera
        // is set.
        openCameraWithRequestPermission(); //打开相机
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder blocks reopening until a new surface is created.
        mHolder = null;
        closeCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermission 把结果交给这个工具类处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The camera is opened once camera access is granted and the surface is ready. The storage
        // permission is not needed for the preview.
        if(perms.contains(Manifest.permission.CAMERA)) { //允许使用相机权限后，才打开相机
            // Still passes the surface and open-camera checks, so if the surface is not ready yet,
            // surfaceChanged does the opening.
            openCameraWithRequestPermission();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if(perms.contains(Manifest.permission.CAMERA)) {
            showToast("请开放摄像头权限");
        }
        if(perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToast("请开放读写权限");
        }
        // Denial of either permission, even storage alone, closes the screen.
        finish();
    }
}
