/*
 * Runs a full-screen portrait camera screen on the legacy Camera API that takes one photo, shows
 * it for confirmation and returns the saved file's path as the result intent's data. The camera
 * opens only when CAMERA permission is held, a surface holder exists and no camera is open.
 * onResume, surfaceChanged and onPermissionsGranted each try that open, while onPause and
 * surfaceDestroyed release the camera. The shutter hands the JPEG to mJpeg, which decodes it,
 * turns landscape frames upright, mirrors front-camera shots and swaps the preview layout for the
 * review layout. Retake swaps back, confirm saves mPicture and finishes, and a two-finger pinch
 * steps the zoom.
 */
package cn.com.sydadex.detect;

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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.sydadex.R;
import cn.com.sydadex.utils.HLCameraUtil;
import cn.com.sydadex.utils.HLPhotographUtil;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class HLNormalPhotographActivity extends AppCompatActivity
        implements View.OnClickListener, SurfaceHolder.Callback,
        EasyPermissions.PermissionCallbacks
{
    /**
     * Request code passed to EasyPermissions, which hands it back in the granted and denied
     * callbacks.
     */
    private static final int PERMISSION_REQUEST_CODE = 111;
    /**
     * Static, so it outlives one instance: once set, later instances in the same process skip the
     * permission request until some instance's onDestroy clears it.
     */
    private static boolean mIsRequestingPermission = false;

    /**
     * Caller-facing values for the KeyOfCameraType extra; setupData maps them to facing ids, so
     * these numbers are not camera ids themselves.
     */
    public static final int CameraTypeFront = 0;
    public static final int CameraTypeBack = 1;

    public static final String KeyOfCameraType = "CameraType";
    /**
     * Result code set only when a photo was confirmed and saved; the path travels as the intent's
     * data Uri.
     */
    public static final int RESULT_CODE_NORMAL_PHOTOGRAPH = 222;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private Camera mCamera;

    private int mCurrentCameraId;
    /**
     * Set when takePicture is issued and cleared by mJpeg or closeCamera, so repeated shutter taps
     * cannot start a second capture.
     */
    private boolean isTakingPicture = false;
    private boolean isTurnOnFlash = false;
    /**
     * Finger distance from the previous two-pointer event, in pixels; onTouchEvent compares each
     * move against it to pick the zoom direction.
     */
    private float mPreSpacing = 1.0f;

    /**
     * Last captured and processed photo, kept for the confirm button; replaced and recycled on
     * each new capture.
     */
    private Bitmap mPicture;

    private FrameLayout mPhotographView;
    private FrameLayout mPhotoShowingView;
    private ImageView mPhotoShowingImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setContentView so the full-screen style
        // applies to the inflated layout.
        setTheme(R.style.FullScreenTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_photograph);

        // Requesting early lets the dialog run while the surface is still being created; the
        // camera itself opens only after a grant.
        requestPermission();

        setupUI();
        setupData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reopens the camera after a pause if the surface still exists; on first launch mHolder is
        // still null, so the open waits for surfaceChanged.
        openCameraWithRequestPermission();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Releasing here frees the camera for other apps while this screen is not in the
        // foreground.
        closeCamera();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        mJpeg = null;

        // Clears the static guard so the next instance can request permissions again.
        mIsRequestingPermission = false;
    }

    // 申请权限
    private void requestPermission()
    {
        if (!mIsRequestingPermission)
        {
            mIsRequestingPermission = true;

            // Both permissions are requested together if either is missing; the answer arrives in
            // onPermissionsGranted or onPermissionsDenied.
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    !EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA))
            {
                EasyPermissions.requestPermissions(this, "此 APP 需要访问您的摄像头和媒体资料库",
                        PERMISSION_REQUEST_CODE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            }
        }
    }

    // 初始化视图
    private void setupUI()
    {
        // The rotation values in openCamera and mJpeg assume this portrait lock.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view_normal_photograph);
        // Registers this activity for surface lifecycle events, which supply mHolder and trigger
        // the camera open.
        mSurfaceView.getHolder().addCallback(this);

        mPhotographView = (FrameLayout) findViewById(R.id.view_normal_photograph);
        mPhotoShowingView = (FrameLayout) findViewById(R.id.view_photo_showing_normal_photograph);
        mPhotoShowingImageView = (ImageView) findViewById(R.id.image_view_photo_showing_normal_photograph);

        Button closeButton = (Button) findViewById(R.id.close_button_normal_photograph);
        closeButton.setOnClickListener(this);

        Button flashButton = (Button) findViewById(R.id.flash_button_normal_photograph);
        flashButton.setOnClickListener(this);

        Button photographButton = (Button) findViewById(R.id.photograph_button_normal_photograph);
        photographButton.setOnClickListener(this);

        Button retakeButton = (Button) findViewById(R.id.button_retake_normal_photograph);
        retakeButton.setOnClickListener(this);

        Button sureButton = (Button) findViewById(R.id.button_sure_normal_photograph);
        sureButton.setOnClickListener(this);

        // 切换相机
        Button changeCameraButton = (Button) findViewById(R.id.change_camera_button_normal_photograph);
        changeCameraButton.setOnClickListener(this);
    }

    // 处理点击事件
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.close_button_normal_photograph:
                finish();
                break;
            case R.id.flash_button_normal_photograph:
                // No camera open, or one without flash (most front cameras): nothing to switch.
                List<String> flashModes = mCamera == null ? null : mCamera.getParameters().getSupportedFlashModes();
                if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_ON))
                {
                    break;
                }
                // The icon is chosen from the state before the toggle: if the flash was on, it now
                // shows off, and the reverse.
                v.setBackgroundResource(isTurnOnFlash ? R.drawable.flash_off : R.drawable.flash_on);
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(isTurnOnFlash ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_ON);
                mCamera.setParameters(parameters);
                // Flipped after setParameters, so an exception there leaves the flag matching the
                // old mode.
                isTurnOnFlash = !isTurnOnFlash;
                break;
            case R.id.photograph_button_normal_photograph:
                if (!isTakingPicture && mCamera != null)
                {
                    // Set before takePicture so a tap arriving before the callback is ignored.
                    isTakingPicture = true;
                    mCamera.takePicture(null, null, mJpeg);
                }
                break;
            case R.id.change_camera_button_normal_photograph:
                changeCamera();
                break;

            case R.id.button_sure_normal_photograph:
            {
                // With no captured photo, no result is set and the caller receives the default
                // cancelled result.
                if (mPicture != null)
                {
                    // The Uri below is built directly from the string this call returns.
                    String path = HLPhotographUtil.getInstance().savePhoto(mPicture, 80);

                    Uri uri = Uri.parse(path);
                    Intent intent = new Intent();
                    intent.setData(uri);
                    setResult(RESULT_CODE_NORMAL_PHOTOGRAPH, intent);
                }

                finish();
                break;
            }

            case R.id.button_retake_normal_photograph:
            {
                // Drops the reference to the shown photo before leaving review; mPicture stays
                // until the next capture replaces it.
                mPhotoShowingImageView.setImageBitmap(null);

                mCamera.startPreview();

                mPhotoShowingView.setVisibility(View.INVISIBLE);
                mPhotographView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    // 初始化数据
    private void setupData()
    {
        Intent intent = getIntent();

        int cameraType = intent.getIntExtra(KeyOfCameraType, CameraTypeBack);
        // Any value other than CameraTypeBack, including a missing extra that defaults to back,
        // selects the front camera, e.g. 0 gives CAMERA_FACING_FRONT (1).
        mCurrentCameraId = cameraType == CameraTypeBack ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    // 显示 Toast
    private void showToast(final String text)
    {
        // Posted to the UI thread so it can be called from camera and permission callbacks as well
        // as UI code.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 检测权限并打开相机
    private void openCameraWithRequestPermission()
    {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA))
        {
            // Both a surface and the absence of an open camera are required, so repeated calls
            // from onResume, surfaceChanged and the grant callback open only one camera.
            if (mHolder != null && mCamera == null)
            {
                openCamera();
            }
        }
    }

    // 关闭相机
    private void closeCamera()
    {
        if (mCamera != null)
        {
            // Preview is stopped and the callback removed before release, and the field is nulled
            // so the open checks see the camera as gone.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            // A released camera calls no picture callback, so a pending capture is dropped.
            isTakingPicture = false;
        }
    }

    // 切换相机
    private void changeCamera()
    {
        // With only one camera there is nothing to switch to, so the current one stays open.
        if (Camera.getNumberOfCameras() == 1)
        {
            return;
        }

        closeCamera();

        // The facing constant (0 for back, 1 for front) is used directly as the index passed to
        // Camera.open.
        mCurrentCameraId = mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK ?
                Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;

        openCamera();
    }

    // 打开相机
    private void openCamera()
    {
        try
        {
            final int numberOfCameras = Camera.getNumberOfCameras();

            // No camera at all ends the screen with a message instead of failing inside
            // Camera.open.
            if (numberOfCameras == 0)
            {
                showToast("未检测到摄像头");
                finish();
                return;
            }
            else if (mCurrentCameraId + 1 > numberOfCameras)
            {
                // Clamps the id to the last index, e.g. a device with one camera asked for front
                // (1) opens camera 0.
                mCurrentCameraId = numberOfCameras - 1;
            }

            // The preview display is attached before the size and parameter setup and before
            // startPreview.
            mCamera = Camera.open(mCurrentCameraId);
            mCamera.setPreviewDisplay(mHolder);

            // 设置预览尺寸
            HLCameraUtil.setSuitableCameraPreviewSize(mCamera, mSurfaceView.getWidth(), mSurfaceView.getHeight());

            // 尽量等于 SurfaceView 大小的照片
            HLCameraUtil.setBoundingSuitableCameraPictureSize(mCamera, mSurfaceView.getWidth(), mSurfaceView.getHeight());

            // 定义相机参数
            Camera.Parameters parameters = mCamera.getParameters();

            // 后置摄像头使用连续对焦(相机支持时)
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is set only for the back camera and only if listed, since
            // setting an unsupported mode can make setParameters throw.
            if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK && focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            // 设置相机参数
            parameters.setRotation(mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270);
            // Portrait preview uses 90 degrees; the JPEG rotation above is 90 for back and 270 for
            // front, so saved images match that lock.
            mCamera.setDisplayOrientation(90);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            showToast("打开摄像头失败");
            finish();
        }
    }

    // 拍照回调
    private Camera.PictureCallback mJpeg = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            try
            {
                // Capture stops the preview, so it is restarted here behind the review layout that
                // is shown next.
                mCamera.startPreview();
                mPhotoShowingView.setVisibility(View.VISIBLE);
                mPhotographView.setVisibility(View.INVISIBLE);

                // 生成图片
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                // Only landscape frames are turned, e.g. a 1920x1080 back-camera JPEG becomes
                // 1080x1920; a frame already portrait is left as is.
                if (bitmap.getWidth() > bitmap.getHeight())
                {
                    bitmap = rotateBitmap(bitmap,
                            mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270);
                }

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Width and height above are read after rotation, so the mirror covers the whole
                // upright image.
                if (Camera.CameraInfo.CAMERA_FACING_FRONT == mCurrentCameraId)
                {
                    // 解决预览图和拍摄成图片的方向问题
                    Matrix matrix = new Matrix();
                    matrix.postScale(-1, 1);   // 镜像水平翻转

                    // Flipping with scale -1 mirrors the shot, and createBitmap shifts the result
                    // back into positive coordinates.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                }

                // 释放原来的图片
                if (mPicture != null && !mPicture.isRecycled())
                {
                    // The previous photo is recycled before the reference moves, so only one
                    // captured bitmap is held.
                    mPicture.recycle();
                    mPicture = null;
                }

                mPicture = bitmap;

                mPhotoShowingImageView.setImageBitmap(bitmap);

                // Cleared only after the new photo is shown, re-enabling the shutter.
                isTakingPicture = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();

                // Also cleared on failure, e.g. when decodeByteArray returns null for undecodable
                // data and getWidth throws, so the shutter keeps working.
                isTakingPicture = false;
            }
        }
    };

    // 旋转图片
    public Bitmap rotateBitmap(Bitmap image, int rotate)
    {
        // 旋转图片 动作
        Matrix matrix = new Matrix();

        // Rotation happens about the origin; createBitmap recomputes bounds so the rotated image
        // is not clipped.
        matrix.postRotate(rotate);

        // 创建新的图片
        return Bitmap.createBitmap(image, 0, 0,
                image.getWidth(), image.getHeight(), matrix, true);
    }

    /**
     * Moves the zoom one step of maxZoom/30 in the given direction, clamped to 0..maxZoom; does
     * nothing if the camera has no zoom.
     */
    private void zoom(boolean isZoomIn, Camera camera)
    {
        // No camera open yet: nothing to zoom.
        if (camera == null)
        {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();

        if (parameters.isZoomSupported())
        {
            int maxZoom = parameters.getMaxZoom();
            int zoom = parameters.getZoom();

            // Integer division: maxZoom 60 gives step 2, and a zoom of 59 goes to 61 and is
            // clamped to 60; with maxZoom under 30 the step is 0 and pinching has no effect.
            int step = maxZoom / 30;

            // The clamp below keeps the result within 0..maxZoom, so a zoom-in at the maximum
            // stays there.
            if (isZoomIn)
            {
                zoom += step;
            }
            else if (zoom > 0)
            {
                // Zoom-out is skipped at 0, and the clamp below catches a step that would go
                // negative.
                zoom -= step;
            }

            if (zoom < 0)
            {
                zoom = 0;
            }
            else if (zoom > maxZoom)
            {
                zoom = maxZoom;
            }

            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        }
    }

    /**
     * Straight-line distance between the first two pointers; callers must make sure the event
     * carries at least two.
     */
    private float getFingerSpacing(MotionEvent event)
    {
        final float x = event.getX(0) - event.getX(1);
        final float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt((x * x) + (y * y));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only two-finger events are handled, which also keeps getFingerSpacing within its pointer
        // range.
        if (event.getPointerCount() == 2)
        {
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_POINTER_DOWN:
                {
                    // The second finger landing sets the baseline, so the first move compares
                    // against it and not a stale value.
                    mPreSpacing = getFingerSpacing(event);
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    final float newSpacing = getFingerSpacing(event);

                    // Each move event zooms by one step whatever the distance changed; an equal
                    // distance leaves the zoom alone.
                    if (newSpacing > mPreSpacing)
                    {
                        zoom(true, mCamera);
                    }
                    else if (newSpacing < mPreSpacing)
                    {
                        zoom(false, mCamera);
                    }

                    mPreSpacing = newSpacing;
                    break;
                }
            }
        }

        // Every event is still passed to the superclass, whether or not it caused a zoom.
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Only stored here; the camera waits for surfaceChanged, when the view has a size for the
        // preview and picture size choice.
        mHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // The surface size is known at this point, so openCamera's size setup reads real view
        // dimensions.
        openCameraWithRequestPermission();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Nulling the holder makes later open attempts wait until a new surface exists.
        mHolder = null;

        closeCamera();
    }

    // 权限请求回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the system result so EasyPermissions can dispatch to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {
        // Without a surface yet, the camera opens later from surfaceChanged.
        if (perms.contains(Manifest.permission.CAMERA))
        {
            openCameraWithRequestPermission();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
        // Each denied permission gets its own message, so both may show.
        if (perms.contains(Manifest.permission.CAMERA))
        {
            showToast("请开放摄像头权限");
        }

        if (perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            showToast("请开放读写权限");
        }

        // Denying either permission ends the screen, since both capture and saving need them.
        finish();
    }
}
