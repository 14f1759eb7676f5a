/*
 * Lets the user photograph a face and the front and back of an ID card, turns each photo into a
 * base64 string, uploads the three together and shows the modeling and review state held in the
 * Global singleton. A tap on an image records the target view and slot and starts a photograph
 * activity for a result, and onActivityResult decodes the returned file into that slot and view.
 * commit checks that all three strings are filled, then uploads them; the reply sets clickFlag and
 * resString and sends message 1 to mHandler. initData and showTip redraw from global state, and
 * clickFlag decides whether photo taps open the camera. EventBus delivery runs only between
 * onStart and onStop and reruns initData.
 */
package cn.com.sydadex.detect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sydadex.R;
import cn.com.sydadex.model.MySetInformation;
import cn.com.sydadex.utils.Constants;
import cn.com.sydadex.utils.DataInfoUpdateUtil;
import cn.com.sydadex.utils.HLEvent.HLMessageEvent;
import cn.com.sydadex.HLLivenessDetection.Tools.HLMainHandler;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkErrorCode;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkUtils;
import cn.com.sydadex.utils.HLPhotograph.Activity.HLCertificatePhotographActivity;
import cn.com.sydadex.utils.HLPhotograph.Activity.HLNormalPhotographActivity;
import cn.com.sydadex.utils.ImageUtil;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 建模页面
 */


@SuppressLint("NewApi")
public class CreateTemplatePhotoFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * 拍照成功
     */
    public static int RESULT_CODE_OK = 7;
    /**
     * Also the request code passed by takeIdCardPhoto, while RESULT_CODE_OK is the one passed by
     * startNormalPhotograph; onActivityResult compares both against the result code, not the
     * request code.
     */
    public static int RESULT_CODE_IDCARD = 8;

    /**
     * Extra key under which both launch methods attach an empty Bundle to the intent.
     */
    public static String BundleKey = "bundle";
    public static String CameraCodeKey = "cameraCode";
    /**
     * 人像
     */
    private RoundedImageView imageView1;
    /**
     * 圆角图片
     */
    private RoundedImageView imageView2;
    private RoundedImageView imageView3;
    private Button commitButton;
    private FrameLayout frameLayout1, frameLayout2, frameLayout3;
    private TextView setmytipTextView;

    private Activity activity;
    /**
     * 0 lets the three images open the camera, 1 blocks them; message 1 of mHandler also reads it
     * as whether the last upload was accepted. It is written by onCreateView, initData, showTip
     * and the upload callback.
     */
    int clickFlag;
    /**
     * Starts as the card front; onClick sets it before takeIdCardPhoto, which reads it to pick the
     * extra, and onActivityResult reads it again.
     */
    private int certificateType = HLCertificatePhotographActivity.CertificateTypeIdCardFront;
    /**
     * Holds the server's message from the last upload reply, shown by mHandler when the upload was
     * not accepted.
     */
    String resString = "";
    /**
     * The view that was last tapped; onActivityResult draws the returned photo into it, so it must
     * be set by onClick before any result arrives.
     */
    private ImageView imageView;
    /**
     * These three hold base64 photo data; null or empty means not yet taken, and commit refuses to
     * upload until all three are filled.
     */
    private String jmzp = "";//建模拍照
    private String sfzzm = "";//身份证正面
    private String sfzfm = "";//身份证反面
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setmytipTextView.setText("正在建模，请耐心等待");
                    commitButton.setClickable(false);
                    break;
                case 1:
                    // The global flags are set before showTip so that showTip takes its
                    // under-review branch: getIsCheckingModelingPhoto is now true, and only a
                    // certified user is caught by an earlier branch.
                    if (clickFlag == 1) {
                        //修改sfjm 为1
                        global.mySetInformation.setsfjm(1);
                        global.mySetInformation.setshzt(0);
                        global.mySetInformation.setForceCreatingModelingPhoto(false);//置为不需要强制建模
                        global.myAtteInformation.setCheckingModelingPhoto(true);//设置为正在审核中
                        showTip();
                        // This fragment is registered while started, so it receives this event too
                        // and reruns initData when the event's refreshModelingPhotoView flag is
                        // set.
                        EventBus.getDefault().post(new HLMessageEvent(false, true));// 建模信息已经完善，主动触发一次用户信息更新操作
                    } else {
                        // A rejected upload shows the server's text and brings the button back so
                        // the user can try again with the same photos.
                        setmytipTextView.setText(resString);
                        commitButton.setClickable(true);
                        commitButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    ToastUtils.showLong("登录超时，请重新登录！");
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Singleton fetched in onCreateView; its mySetInformation and myAtteInformation objects drive
     * every branch of initData and showTip.
     */
    Global global;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity; this reference is what refresh hands to
        // DataInfoUpdateUtil.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_create_template_photo, container, false);
        // Taps are enabled until initData and showTip decide otherwise.
        clickFlag = 0;
        global = Global.getInstance();
        // Must run before the listeners are set, because it assigns the views they are set on.
        InitView(view);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up here rather than in InitView; it must be assigned before initData, because
        // showTip, which initData calls first, changes its visibility.
        frameLayout1 = (FrameLayout) view.findViewById(R.id.framelayout1);
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events posted while the fragment is stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    //主动触发一次更新操作，刷新界面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HLMessageEvent event) {
        // Ignores events without the refresh flag, such as ones meant only for other subscribers.
        if (event != null && event.refreshModelingPhotoView) {
            initData();
        }
    }

    /**
     * Calls showTip for the text and button, then sets the images from status. A forced rebuild
     * with status 2 clears the three strings so new photos are required; status 1 shows stored
     * pictures; any other status shows the placeholders but keeps whatever strings were already
     * captured.
     */
    private void initData() {
        showTip();
        MySetInformation mySetInformation = global.mySetInformation;
        if (mySetInformation.isForceCreatingModelingPhoto() && mySetInformation.getStatus() == 2) {
            imageView1.setImageResource(R.drawable.add_face);
            imageView2.setImageResource(R.drawable.add_card_font);
            imageView3.setImageResource(R.drawable.add_card_back);
            frameLayout2.setVisibility(View.VISIBLE);
            frameLayout3.setVisibility(View.VISIBLE);
            // Null rather than empty, which commit's checks treat the same way: all three photos
            // must be taken again.
            jmzp = null;
            sfzzm = null;
            sfzfm = null;
            clickFlag = 0;
            commitButton.setClickable(true);
        } else if (mySetInformation.getStatus() == 1) {
            if (mySetInformation.getisjmzp() == 1) {
                String bitmap = mySetInformation.getjmzp();
                //有人像
                if (bitmap != null && bitmap.length() != 0) {
                    if (global.mySetInformation.getStatus() == 0) {
                        frameLayout2.setVisibility(View.VISIBLE);
                        frameLayout3.setVisibility(View.VISIBLE);
                        Glide.with(this).load(mySetInformation.getsfzzm()).into(imageView2);
                        Glide.with(this).load(mySetInformation.getsfzfm()).into(imageView3);
                        imageView1.setImageBitmap(mySetInformation.getJmzpBitmap());
                        // Only strings longer than 35 characters are handed to Glide to load into
                        // imageView1.
                        if (mySetInformation.getjmzp().length() > 35) {
                            Glide.with(this).load(mySetInformation.getjmzp()).into(imageView1);
                        }
                    } else if (global.mySetInformation.getStatus() == -1) {//审核不通过重新建模
                        imageView1.setImageResource(R.drawable.add_face);
                        imageView2.setImageResource(R.drawable.add_card_font);
                        imageView3.setImageResource(R.drawable.add_card_back);
                        frameLayout2.setVisibility(View.VISIBLE);
                        frameLayout3.setVisibility(View.VISIBLE);
                        jmzp = null;
                        sfzzm = null;
                        sfzfm = null;
                        clickFlag = 0;
                        commitButton.setClickable(true);
                    } else if (global.mySetInformation.getStatus() == 1) {
                        Glide.with(this).load(mySetInformation.getjmzp()).into(imageView1);
                        frameLayout2.setVisibility(View.GONE);
                        frameLayout3.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Unlike the forced branch, this one leaves jmzp, sfzzm, sfzfm and clickFlag as they
            // were.
            frameLayout2.setVisibility(View.VISIBLE);
            frameLayout3.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.add_face);
            imageView2.setImageResource(R.drawable.add_card_font);
            imageView3.setImageResource(R.drawable.add_card_back);
        }
    }

    //刷新建模流程
    public void refresh() {

        // Asks DataInfoUpdateUtil to reload the modeling data; on success the view is rebuilt from
        // the new global state, and a failure changes nothing.
        Log.i("建模审核流程  ", "   启动");
        DataInfoUpdateUtil.updateModelingInfo(activity, new DataInfoUpdateUtil.OnUpdateResultCallback() {
            @Override
            @WorkerThread
            public void onSuccess() {
                // The callback runs on a worker thread, so initData and the event post are moved
                // to the main thread before touching views.
                HLMainHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        EventBus.getDefault().post(new HLMessageEvent(false, true));// 建模信息已经完善，主动触发一次用户信息更新操作
                    }
                });
            }

            @Override
            @WorkerThread
            public void onFailure(@Nullable Exception error) {

            }
        });
    }

    //获取拍照页面返回的图片，转为base64并显示
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays null when the URI is missing or the file cannot be decoded, in which case nothing
        // is stored or displayed.
        Bitmap bitmap = null;
        // Only the two photograph screens' result codes decode the returned file; every other code
        // returns here, so the RESULT_CODE_OK and RESULT_CODE_IDCARD branches further down run only
        // if those constants equal one of them, which they do not as declared (7 and 8).
        if (resultCode == HLNormalPhotographActivity.RESULT_CODE_NORMAL_PHOTOGRAPH) {
            // The intent is assumed non-null for these two result codes, and the URI's path is
            // read directly as a file path.
            Uri uri = data.getData();
            if (uri != null) {
                bitmap = BitmapFactory.decodeFile(uri.getPath());
            }
        } else if (resultCode == HLCertificatePhotographActivity.RESULT_CODE_ID_CARD_PHOTOGRAPH) {
            Uri uri = data.getData();
            if (uri != null) {
                bitmap = BitmapFactory.decodeFile(uri.getPath());
            }
        } else {
            return;
        }
        if (bitmap != null) {//将照片转base64
            try {
                String base64 = ImageUtil.imgToBase64(bitmap);
                // The slot set in onClick decides which string receives the data; for example,
                // tapping imageView3 sets "sfzfm", so the back-of-card photo lands in sfzfm. An
                // empty slot stores nothing.
                if ("jmzp".equals(photoSlot)) {
                    jmzp = base64;
                } else if ("sfzzm".equals(photoSlot)) {
                    sfzzm = base64;
                } else if ("sfzfm".equals(photoSlot)) {
                    sfzfm = base64;
                }
                // The face photo is shown as returned, and card photos are turned 90 degrees
                // first; the background is cleared so the placeholder image no longer shows behind
                // the photo.
                if (imageView.getId() == R.id.imageView1) {
                    imageView.setBackground(null);//清除背景图片
                    imageView.refreshDrawableState();
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setBackground(null);//清除背景图片
                    imageView.refreshDrawableState();
                    Bitmap newbitmap = rotate(bitmap, 90);
                    imageView.setImageBitmap(newbitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bitmap != null) {
            if (resultCode == RESULT_CODE_OK) {
                imageView1.setImageBitmap(bitmap);
            } else if (resultCode == RESULT_CODE_IDCARD) {
                if (certificateType == HLCertificatePhotographActivity.CertificateTypeIdCardFront) {
                    Bitmap newbitmap = rotate(bitmap, 90);
                    imageView2.setImageBitmap(newbitmap);
                }
                if (certificateType == HLCertificatePhotographActivity.CertificateTypeIdCardBack) {
                    Bitmap newbitmap = rotate(bitmap, 90);
                    imageView3.setImageBitmap(newbitmap);
                }
            }
        }
        // The parent class is called last, after the fragment has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }


    //按给定角度旋转图片
    public Bitmap rotate(Bitmap bitmap, float degree) {
        // A null input passes straight through as null rather than failing in createBitmap.
        if (null == bitmap) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap with width and height swapped for 90 degrees, for example 1280x720
        // becomes 720x1280; filtering is on so the rotated pixels are smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * 身份证拍照
     */
    private void takeIdCardPhoto() {
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        // certificateType picks the front or the back of the card; it is set in onClick before this
        // call and read again when the result arrives.
        if (certificateType == HLCertificatePhotographActivity.CertificateTypeIdCardFront) {
            mIntent.putExtra(HLCertificatePhotographActivity.KeyOfCertificateType, HLCertificatePhotographActivity.CertificateTypeIdCardFront);
        } else if (certificateType == HLCertificatePhotographActivity.CertificateTypeIdCardBack) {
            mIntent.putExtra(HLCertificatePhotographActivity.KeyOfCertificateType, HLCertificatePhotographActivity.CertificateTypeIdCardBack);
        }
        // The attached bundle is empty; only the certificate type extra carries data for the card
        // screen.
        mIntent.putExtra(BundleKey, mBundle);
        mIntent.setClass(getActivity(), HLCertificatePhotographActivity.class);
        // Uses 8 as the request code; the result is then told apart by its result code in
        // onActivityResult.
        startActivityForResult(mIntent, RESULT_CODE_IDCARD);
    }

    /**
     * 拍照
     */
    private void startNormalPhotograph() {
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        mIntent.putExtra(BundleKey, mBundle);
        mIntent.setClass(getActivity(), HLNormalPhotographActivity.class);
        // Uses 7 as the request code; the face photo needs no extras besides the empty bundle.
        startActivityForResult(mIntent, RESULT_CODE_OK);
    }

    /**
     * Which of the three base64 fields the next photo result fills; empty until the first tap.
     */
    private String photoSlot = "";

    //点击图片进入拍照页面，点击按钮提交
    @Override
    public void onClick(View v) {
        // The submit button always reaches commit, while the three images open the camera only
        // when clickFlag is 0.
        switch (v.getId()) {
            case R.id.commitbtn:
                commit();
                break;
            case R.id.imageView1:
                if (clickFlag == 0) {
                    imageView = imageView1;
                    photoSlot = "jmzp";
                    startNormalPhotograph();
                }
                break;
            case R.id.imageView2:
                if (clickFlag == 0) {
                    certificateType = HLCertificatePhotographActivity.CertificateTypeIdCardFront;
                    imageView = imageView2;
                    photoSlot = "sfzzm";
                    takeIdCardPhoto();
                }
                break;
            case R.id.imageView3:
                if (clickFlag == 0) {
                    certificateType = HLCertificatePhotographActivity.CertificateTypeIdCardBack;
                    imageView = imageView3;
                    photoSlot = "sfzfm";
                    takeIdCardPhoto();
                }
                break;
            default:

                break;
        }
    }


    /**
     * 提交建模照片
     */
    void commit() {
        // The checks run in a fixed order and stop at the first gap; with the face taken but no
        // front, the user sees only the front-photo toast and nothing is uploaded.
        if (jmzp == null || jmzp.length() <= 0) {
            ToastUtils.showShort("请拍人像照");
            return;
        }
        if (sfzzm == null || sfzzm.length() <= 0) {
            ToastUtils.showShort("请拍身份证正面照");
            return;
        }
        if (sfzfm == null || sfzfm.length() <= 0) {
            ToastUtils.showShort("请拍身份证反面照");
            return;
        }
        // Disabled during the upload so it cannot be sent twice; both callbacks re-enable it on
        // the main thread.
        commitButton.setText("正在上传...");
        commitButton.setEnabled(false);
        HLNetworkUtils.getInstance().uploadTemplatePhoto(jmzp, sfzzm, sfzfm, new HLNetworkUtils.HLNetworkCallBack() {
            @Override
            public void success(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only an exact "success" status counts as accepted; the message is read in
                    // both cases, and getString throws when it is missing, which sends control to
                    // the catch below.
                    if (obj.has("status") && "success".equals(obj.getString("status"))) {
                        resString = obj.getString("message");
                        clickFlag = 1;
                    } else {
                        resString = obj.getString("message");
                        clickFlag = 0;
                    }
                    // Hands the decision to mHandler, which reads clickFlag and resString on its
                    // own thread.
                    mHandler.sendEmptyMessage(1);
                    HLMainHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            commitButton.setText("上传");
                            commitButton.setEnabled(true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that is not the expected JSON ends as a failed upload would.
                    ToastUtils.showShort("服务器返回数据有误");
                    // Calls the failure path directly to restore the button; this error code is
                    // not the login one, so no redirect follows.
                    failed(HLNetworkErrorCode.SERVER_DATA_ERROR, e);
                }
            }

            @Override
            public void failed(HLNetworkErrorCode error, @Nullable Exception e) {
                HLMainHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        commitButton.setText("上传");
                        commitButton.setEnabled(true);
                    }
                });

                // Only an invalid login status sends the user back to the login screen; any other
                // error just restores the button.
                if (error == HLNetworkErrorCode.LOGIN_STATUS_ILLEGAL) {
                    Constants.back2LoginActivity(getActivity());
                }
            }
        });
    }

    /**
     * Chooses one state by precedence: certified, under review, forced rebuild with status 2, then
     * the status cases when sfjm is 1, and otherwise the not-modeled prompt. For example, with
     * sfjm 1 and status -1, neither certified nor under review, it shows the rejection text,
     * resets the placeholders and sets clickFlag to 0.
     */
    public void showTip() {
        Log.i("建模审核流程  建模页状态", "     " + global.mySetInformation.getshzt());
        HLMainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // Counts as certified when isrz is "ok" or rzShzt is "11" or "12"; certification
                // outranks every other state and locks the photo taps.
                if ("ok".equals(global.myAtteInformation.getisrz()) || "11".equals(global.myAtteInformation.getrzShzt()) || "12".equals(global.myAtteInformation.getrzShzt())) {
                    setmytipTextView.setText("您已认证成功，无需再建模");
                    commitButton.setVisibility(View.INVISIBLE);
                    imageView1.setImageBitmap(null);
                    imageView2.setImageBitmap(null);
                    imageView3.setImageBitmap(null);
                    clickFlag = 1;
                    // The stored picture is shown only when its string is longer than 35
                    // characters and the status is 1; otherwise the three images stay cleared.
                    if (global.mySetInformation.getjmzp().length() > 35 && global.mySetInformation.getStatus() == 1) {
                        Glide.with(getActivity()).load(global.mySetInformation.getjmzp()).into(imageView1);
                        frameLayout1.setVisibility(View.VISIBLE);
                        frameLayout2.setVisibility(View.GONE);
                        frameLayout3.setVisibility(View.GONE);
                    }
                } else if (global.myAtteInformation.getIsCheckingModelingPhoto()) {
                    setmytipTextView.setText("您的信息正在审核中，请耐心等待");
                    commitButton.setVisibility(View.INVISIBLE);
                    frameLayout2.setVisibility(View.GONE);
                    frameLayout3.setVisibility(View.GONE);
                    if (global.mySetInformation.getjmzp().length() > 35) {
                        Glide.with(getActivity()).load(global.mySetInformation.getjmzp()).into(imageView1);
                    }
                } else if (global.mySetInformation.isForceCreatingModelingPhoto() && global.mySetInformation.getStatus() == 2) {//强制建模
                    setmytipTextView.setText("认证失败，可提交建模信息进行人工审核，点击图片建模");
                    clickFlag = 0;
                    commitButton.setVisibility(View.VISIBLE);
                    imageView1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_face));
                    imageView2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_card_font));
                    imageView3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_card_back));
                    frameLayout1.setVisibility(View.VISIBLE);
                    frameLayout2.setVisibility(View.VISIBLE);
                    frameLayout3.setVisibility(View.VISIBLE);

                } else if (global.mySetInformation != null && global.mySetInformation.getsfjm() == 1) {
                    // Status 0 keeps the current images but blocks taps while the submitted photos
                    // await review.
                    if (global.mySetInformation.getStatus() == 0) {
                        setmytipTextView.setText("您已建模，请耐心等待审核结果");
                        commitButton.setVisibility(View.INVISIBLE);
                        clickFlag = 1;
                    } else if (global.mySetInformation.getStatus() == -1) {
                        setmytipTextView.setText("审核未通过，请重新建模");
                        commitButton.setVisibility(View.VISIBLE);
                        imageView1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_face));
                        imageView2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_card_font));
                        imageView3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_card_back));
                        frameLayout1.setVisibility(View.VISIBLE);
                        frameLayout2.setVisibility(View.VISIBLE);
                        frameLayout3.setVisibility(View.VISIBLE);
                        clickFlag = 0;
                    } else if (global.mySetInformation.getStatus() == 1) {
                        setmytipTextView.setText("您已建模成功，无需建模");
                        commitButton.setVisibility(View.INVISIBLE);
                        imageView1.setImageBitmap(null);
                        imageView2.setImageBitmap(null);
                        imageView3.setImageBitmap(null);
                        clickFlag = 1;
                        Glide.with(getActivity()).load(global.mySetInformation.getjmzp()).into(imageView1);
                        frameLayout2.setVisibility(View.GONE);
                        frameLayout3.setVisibility(View.GONE);
                        // A stored string shorter than 35 characters replaces the text and clears
                        // the image Glide was just asked to load.
                        if (global.mySetInformation.getjmzp().length() < 35) {
                            setmytipTextView.setText("您当前无须建模，请先认证");
                            imageView1.setImageBitmap(null);
                        }

                        // Unlike the first branch this test omits "12", but an rzShzt of "12"
                        // never gets this far because the first branch has already caught it.
                        if ("ok".equals(global.myAtteInformation.getisrz()) || "11".equals(global.myAtteInformation.getrzShzt())) {
                            setmytipTextView.setText("您当前无须建模");
                        }
                    } else if (global.mySetInformation.getStatus() == 2) {
                        setmytipTextView.setText("您当前无须建模，请先认证");
                        commitButton.setVisibility(View.INVISIBLE);
                        imageView1.setImageBitmap(null);
                        imageView2.setImageBitmap(null);
                        imageView3.setImageBitmap(null);
                        clickFlag = 1;
                        if ("ok".equals(global.myAtteInformation.getisrz()) || "11".equals(global.myAtteInformation.getrzShzt())) {
                            setmytipTextView.setText("您当前无须建模");
                        }
                    }

                } else {
                    // The fallback changes only the text; images, frames and clickFlag are left as
                    // they were.
                    setmytipTextView.setText("您还未建模，请点击图片建模");
                }
            }
        });

    }

    /**
     * 组件实例化
     */
    public void InitView(View view) {
        // frameLayout1 is not looked up here; onViewCreated assigns it after this runs.
        imageView1 = (RoundedImageView) view.findViewById(R.id.imageView1);
        imageView2 = (RoundedImageView) view.findViewById(R.id.imageView2);
        imageView3 = (RoundedImageView) view.findViewById(R.id.imageView3);
        commitButton = (Button) view.findViewById(R.id.commitbtn);
        frameLayout2 = (FrameLayout) view.findViewById(R.id.framelayout2);
        frameLayout3 = (FrameLayout) view.findViewById(R.id.framelayout3);
        setmytipTextView = (TextView) view.findViewById(R.id.tip);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        //同意了某些权限可能不是全部
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        //用户拒绝了某些权限
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.permissions_title);
        builder.setMessage(R.string.permissions_info);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.permissions_enter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }
}
