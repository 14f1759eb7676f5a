/*
 * Shows a landscape camera preview behind an ID-card outline, takes a JPEG, crops it to the
 * outline's area and returns the saved file's URI to the caller. The camera opens only when three
 * things hold together: camera permission, a surface holder from surfaceCreated, and no camera
 * already open. onResume, surfaceChanged and onPermissionsGranted each retry, so whichever of them
 * comes last opens it, while onPause and surfaceDestroyed release it again. The shutter sets
 * isTakingPicture until mJpeg runs, which swaps to the review view holding the cropped bitmap in
 * mPicture; retake returns to the preview and confirm saves mPicture and finishes.
 */
package cn.com.sydadex.utils.HLPhotograph.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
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
 * 类描述：拍摄证件照界面
 */

public class HLCertificatePhotographActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback, EasyPermissions.PermissionCallbacks {

    /**
     * Passed to setResult instead of RESULT_OK, so the caller has to compare against this value.
     */
    public static final int RESULT_CODE_ID_CARD_PHOTOGRAPH = 0xdf;
    private static final int PERMISSION_REQUEST_CODE = 0x6f;

    /**
     * Intent extra key; when the extra is missing the front side is assumed.
     */
    public static final String KeyOfCertificateType = "CertificateType";
    public static final int CertificateTypeIdCardFront = 0;
    public static final int CertificateTypeIdCardBack = 1;

    private SurfaceHolder mHolder;
    private SurfaceView mSurfaceView;

    private Camera mCamera;
    /**
     * Set from the shutter press until the picture callback finishes or the camera is released,
     * and blocks a second takePicture in between.
     */
    private boolean isTakingPicture = false;
    private boolean isTurnOnFlash = false;          // 是否打开闪光灯
    /**
     * Finger distance at the last applied zoom step; it starts at 1 and is reset when a second
     * finger touches down.
     */
    private float mPreSpacing = 1.f;
    private FrameLayout mPhotographView;            // 拍照界面
    private FrameLayout mPhotoShowingView;          // 照片显示界面
    private ImageView mPhotoShowingImageView;       // 照片显示
    /**
     * Latest cropped photo; it is recycled when the next shot replaces it and is saved only when
     * confirm is pressed.
     */
    private Bitmap mPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 全屏主题
        setTheme(R.style.FullScreenTheme);

        // setTheme above has to come before this call for the full-screen theme to take effect.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_id_card_photograph);

        requestPermission();

        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries opening on every return to the foreground, since onPause releases the camera.
        openCameraWithRequestPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera so it is not held while the activity is in the background.
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mJpeg = null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void requestPermission() {
        // Asks only when the requested orientation already reads landscape and storage or camera
        // permission is missing; a camera grant then opens the camera through
        // onPermissionsGranted.
        boolean isLandscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if(isLandscape && !(EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA))){
            EasyPermissions.requestPermissions(this,"此 APP 需要访问您的摄像头和媒体资料库" ,PERMISSION_REQUEST_CODE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA);
        }
    }

    private void setupUI() {

        // 锁定为横屏模式
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mSurfaceView = (SurfaceView)findViewById(R.id.surface_view_id_card);
        // This activity is the holder callback, so the surface lifecycle drives opening and
        // closing the camera.
        mSurfaceView.getHolder().addCallback(this);

        mPhotographView = (FrameLayout)findViewById(R.id.view_id_card_photograph);

        ImageView idCardRectangle = (ImageView)findViewById(R.id.image_view_rectangle);
        Intent intent = getIntent();
        int certificateType = intent.getIntExtra(KeyOfCertificateType, CertificateTypeIdCardFront);
        // Any type other than front, including unknown values, shows the back outline.
        idCardRectangle.setBackgroundResource(certificateType == CertificateTypeIdCardFront ? R.drawable.idcard_front : R.drawable.idcard_back);

        mPhotoShowingView = (FrameLayout)findViewById(R.id.view_photo_showing_id_card);
        mPhotoShowingImageView = (ImageView)findViewById(R.id.image_view_photo_showing_id_card);

        Button closeButton = (Button)findViewById(R.id.close_button_id_card);
        closeButton.setOnClickListener(this);

        Button flashButton = (Button)findViewById(R.id.flash_button_id_card);
        flashButton.setOnClickListener(this);

        Button photographButton = (Button)findViewById(R.id.photograph_button_id_card);
        photographButton.setOnClickListener(this);

        Button retakeButton = (Button)findViewById(R.id.button_retake_id_card);
        retakeButton.setOnClickListener(this);

        Button sureButton = (Button)findViewById(R.id.button_sure_id_card);
        sureButton.setOnClickListener(this);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override public void onClick(View view) {
        switch (view.getId()) {

            case R.id.close_button_id_card:{
                finish();
            }
            break;

            // 确认完成
            case R.id.button_sure_id_card:{
                // Without a picture the activity finishes with no result set, so the caller gets
                // the default cancelled result.
                if (mPicture != null) {
                    // savePhoto returns a path string, which becomes the data of the result
                    // intent.
                    Uri uri = Uri.parse(HLPhotographUtil.getInstance().savePhoto(mPicture, 80));
                    Intent intent = new Intent();
                    intent.setData(uri);
                    setResult(RESULT_CODE_ID_CARD_PHOTOGRAPH, intent);
                }
                finish();
            }
            break;

            case R.id.photograph_button_id_card: {

                // Presses are ignored while a shot is in progress or before the camera is open.
                if (isTakingPicture || mCamera == null) {
                    break;
                }

                isTakingPicture = true;

                // Only the JPEG callback is given; the shutter and raw callbacks are null.
                mCamera.takePicture(null, null, mJpeg); // 拍摄
            }
            break;

            case R.id.flash_button_id_card:{
                // 切换闪光灯开关(相机未打开或不支持闪光灯时不切换)
                List<String> flashModes = mCamera == null ? null : mCamera.getParameters().getSupportedFlashModes();
                if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    break;
                }
                // The icon and mode are both chosen from the old state before the flag flips, e.g.
                // off gives the flash_on icon and FLASH_MODE_ON.
                view.setBackgroundResource(isTurnOnFlash ? R.drawable.hl_camera_flash_off : R.drawable.hl_camera_flash_on);
                String flashMode = isTurnOnFlash ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_ON;
                Camera.Parameters cameraParam = mCamera.getParameters();
                cameraParam.setFlashMode(flashMode);
                mCamera.setParameters(cameraParam);
                isTurnOnFlash = !isTurnOnFlash;
            }
            break;

            case R.id.button_retake_id_card:{
                // Only the shown image is cleared; mPicture stays until the next shot recycles it.
                mPhotoShowingImageView.setImageBitmap(null);
                if (mCamera != null) {
                    mCamera.startPreview();
                }
                mPhotoShowingView.setVisibility(View.INVISIBLE);
                mPhotographView.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    // 拍摄后的回调函数
    private Camera.PictureCallback mJpeg = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // Any failure, such as a null bitmap from data that cannot be decoded, is printed and
            // clears isTakingPicture so the shutter works again.
            try {

                // 让预览继续
                mCamera.startPreview();

                // 切换View
                mPhotoShowingView.setVisibility(View.VISIBLE);
                mPhotographView.setVisibility(View.INVISIBLE);

                // 获取原图
                Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                // 裁剪出证件区域
                float imageWidth = originalBitmap.getWidth();
                float imageHeight = originalBitmap.getHeight();

                // 1920*1080的图片，镂空1100*700的矩形，矩形左上角坐标为(410,190)
                int x = (int)(410.f * imageWidth / 1920.f);
                int y = (int)(190.f * imageHeight / 1080.f);
                int width = (int)(imageWidth   * 1100.f / 1920.f);
                int height = (int)(imageHeight * 700.f  / 1080.f);
                Bitmap clippedBitmap = Bitmap.createBitmap(originalBitmap, x, y, width, height);

                // 回收旧照片
                if (mPicture != null) {
                    // The previous crop's pixels are freed before the new bitmap takes its place.
                    if (!mPicture.isRecycled()) {
                        mPicture.recycle();
                    }
                    mPicture = null;
                }

                // 显示照片
                mPicture = clippedBitmap;
                mPhotoShowingImageView.setImageBitmap(mPicture);

                isTakingPicture = false;
            }
            catch (Exception e) {
                e.printStackTrace();
                isTakingPicture = false;
            }
        }
    };

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void showToast(final String info) {

        // Posted to the UI thread so that this can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getBaseContext(), info, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Steps the zoom by 2, or by maxZoom/20 when maxZoom is at least 20, and clamps the result to
     * 0..maxZoom; e.g. maxZoom 99 gives a step of 4, and zooming in from 97 yields 101, which is
     * clamped to 99. Nothing happens if zoom is unsupported or the limit has already been reached.
     */
    private void zoom(boolean isZoomIn, Camera camera) {
        // 相机未打开时不缩放
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();

        if (parameters.isZoomSupported()) {
            int maxZoom = parameters.getMaxZoom();
            int oldZoom = parameters.getZoom();

            if (oldZoom >= maxZoom && isZoomIn) return;
            if (oldZoom <= 0 && (!isZoomIn)) return;

            // 每次缩放的步长
            int zoomStep = 2;
            if (maxZoom >= 20) {
                zoomStep = maxZoom / 20;
            }

            int newZoom;
            if (isZoomIn) {
                newZoom = oldZoom + zoomStep;
            }
            else {
                newZoom = oldZoom - zoomStep;
            }

            if (newZoom >= maxZoom) {
                newZoom = maxZoom;
            }
            if (newZoom <= 0) {
                newZoom = 0;
            }
            parameters.setZoom(newZoom);
            camera.setParameters(parameters);
        }
    }

    /**
     * Straight-line distance between the first two pointers; it is only called while exactly two
     * are down.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only two-finger gestures zoom; every touch still passes to the default handling below.
        if (event.getPointerCount() == 2) {
            // handle pinch zoom
            float newDist;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_POINTER_DOWN:
                    mPreSpacing = getFingerSpacing(event);
                    break;

                case MotionEvent.ACTION_MOVE:

                    newDist = getFingerSpacing(event);

                    // A zoom step fires only once the spacing has moved more than 30 px from the
                    // last applied step, so a slow pinch builds up until it crosses that amount;
                    // the baseline then moves to the new distance.
                    if (newDist > mPreSpacing) {
                        if (newDist - mPreSpacing > 30) {
                            // zoom in
                            zoom(true, mCamera);
                            mPreSpacing = newDist;
                        }

                    }
                    else if (newDist < mPreSpacing) {
                        if (mPreSpacing - newDist > 30) {
                            // zoom out
                            zoom(false, mCamera);
                            mPreSpacing = newDist;
                        }

                    }

                    break;

                default:
                    break;
            }

        }

        return super.onTouchEvent(event);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // onResume may already have run without permission, so the camera is opened here once
        // access is granted.
        if (perms.contains(Manifest.permission.CAMERA)) {
            openCameraWithRequestPermission();
        }
    }
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (perms.contains(Manifest.permission.CAMERA)) {
            showToast("请开放摄像头权限");
        }
        if (perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToast("请开放读写权限");
        }
        // Any denial closes the screen; the toasts are posted first so they still show.
        finish();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void openCamera() {

        // Uses camera 0 and sizes the preview and the picture from the surface view's current
        // width and height; any failure toasts and finishes the activity.
        try {
            int nums = Camera.getNumberOfCameras();
            if (nums == 0) {
                showToast("未检测到摄像头");
                finish();
                return;
            }

            mCamera = Camera.open(0);

            if (mCamera == null) {
                showToast("打开摄像头失败");
                finish();
                return;
            }

            // Needs the holder from surfaceCreated, which openCameraWithRequestPermission checks
            // is not null.
            mCamera.setPreviewDisplay(mHolder);

            // 设置预览分辨率
            HLCameraUtil.setSuitableCameraPreviewSize(mCamera, mSurfaceView.getWidth(), mSurfaceView.getHeight());

            // 设置图片分辨率
            HLCameraUtil.setBoundingSuitableCameraPictureSize(mCamera, mSurfaceView.getWidth(), mSurfaceView.getHeight());

            Camera.Parameters parameters = mCamera.getParameters();
            // 相机支持时才设置连续对焦
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);

            mCamera.startPreview();
        }
        catch (Exception e) {
            e.printStackTrace();
            showToast("打开摄像头失败");
            finish();
        }
    }

    private void openCameraWithRequestPermission() {

        // 先判断是否获得了相机权限
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {

            // 然后判断 surface 是否就绪，再判断 camera 是否已经打开
            if (mHolder != null && mCamera == null) {
                openCamera();
            }
        }
    }

    private void closeCamera() {

        // The null check lets both onPause and surfaceDestroyed call this; only the first call
        // releases the camera.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            // 释放后不会再有拍照回调，未完成的拍照作废
            isTakingPicture = false;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Only stores the holder; opening waits for surfaceChanged, which always follows
        // surfaceCreated.
        mHolder = surfaceHolder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        openCameraWithRequestPermission();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared first so that a later resume cannot open the camera until a new surface is
        // created.
        mHolder = null;
        closeCamera();
    }
}
