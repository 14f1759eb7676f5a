/*
 * Drives one screen of the detection flow: it shows a status line and a start button, lets the
 * user pick the front or back camera in a bottom sheet, runs the liveness detector with settings
 * read from the shared Global state, sends the detector's output to the server and shows the
 * returned status. State lives in Global.myAtteInformation and Global.mySetInformation, and in the
 * status TextView's tag, which carries a server message from the request callback into the next
 * initViewTip pass. After each server reply, refresh reloads data and reruns initViewTip. EventBus
 * events trigger the same redraw while the fragment is started, and updateModelingPhotoView posts
 * events to other subscribers.
 */
package cn.com.sydadex.detect;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.sydadex.HLLivenessDetection.HLLivenessDetectionManager;
import cn.com.sydadex.HLLivenessDetection.Interface.HLLivenessManagerCallBack;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessDetectionParameter;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessDetectionResult;
import cn.com.sydadex.HLLivenessDetection.Model.HLLivenessSafetyLevel;
import cn.com.sydadex.R;
import cn.com.sydadex.utils.Constants;
import cn.com.sydadex.utils.DataInfoUpdateUtil;
import cn.com.sydadex.utils.HLEvent.HLMessageEvent;
import cn.com.sydadex.HLLivenessDetection.Tools.HLMainHandler;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkErrorCode;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkUtils;
import cn.com.sydadex.view.SelectCameraDialogView;

import com.blankj.utilcode.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 认证Fragment
 */
public class DetectFragment extends Fragment {

    /**
     * Set to INVISIBLE by every branch that forbids a new detection and to VISIBLE by the others,
     * both in initViewTip and in the result handler.
     */
    public Button beginDetectButton;

    /**
     * Besides its text, the tag holds the last server message between the request result and the
     * next initViewTip run, which may show it and then clears it.
     */
    public TextView textView;

    /**
     * Singleton fetched in onCreateView; its two information objects drive every branch of
     * initViewTip and all of the detector parameters.
     */
    private Global global;

    /**
     * Created in initView from the host activity and touched only through showLoading and
     * hideLoading, which post to the main thread.
     */
    private HLLoadingView myLoadingView;          // 加载视图

    /**
     * initView runs before initViewTip so that the fields the tip runnable and the click handler
     * use are already bound.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_detect, container, false);

        global = Global.getInstance();
        initView(view);
        initViewTip();

        beginDetectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is rebuilt on every click. It is not cancelable, so it closes only
                // when the view's button callback dismisses it, which happens for every button
                // type.
                final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
                SelectCameraDialogView selectView = new SelectCameraDialogView(getContext(), null);
                selectView.setOnViewListener(new SelectCameraDialogView.SelectDialogViewListener() {
                    @Override
                    public void buttonDidClicked(SelectCameraDialogView.SelectDialogViewButtonType type) {
                        dialog.dismiss();
                        switch (type) {
                            case CAMERA_FRONT:
                                // The front choice passes false and the back choice passes true as
                                // openBackCamera; any other button type just closes the sheet.
                                openLivenessActivity(false);
                                break;
                            case CAMERA_BACK:
                                openLivenessActivity(true);
                                break;
                            default: break;
                        }
                    }
                });
                dialog.setContentView(selectView);
                dialog.setCancelable(false);
                if (dialog.getWindow() != null) {
                    // Clears the default background of the sheet container so only the custom
                    // view's own look shows; skipped when the dialog has no window.
                    dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
                }
                dialog.show();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription lasts only from onStart to onStop, so events posted while the fragment
        // is stopped never reach onMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; only events with refreshDetectionView set cause a redraw, and any
     * other HLMessageEvent is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HLMessageEvent event) {
        if (event != null && event.refreshDetectionView) {
            initViewTip();
        }
    }

    /** 打开认证界面 */
    private void openLivenessActivity(boolean openBackCamera) {

        // Every detector setting comes from Global.myAtteInformation, so it must be loaded before
        // the click. The result callback acts only on COMPLETE; any other result code leaves the
        // screen unchanged.
        HLLivenessDetectionParameter parameter = new HLLivenessDetectionParameter();
        parameter.setActions(global.myAtteInformation.getActionRange());
        parameter.setOpenBackCamera(openBackCamera);
        parameter.setTitle("认证检测");
        // Integer.parseInt throws NumberFormatException unless the stored number is a plain
        // integer, e.g. "3" gives 3 but "3.0" throws.
        parameter.setActionNumber(Integer.parseInt(global.myAtteInformation.getNumber()));
        // A switch on a null String throws NullPointerException; an unmatched value such as "5" or
        // "" falls back to Level_2, the same as "2".
        switch (global.myAtteInformation.getSafe()) {
            case "1": parameter.setSafetyLevel(HLLivenessSafetyLevel.Level_1); break;
            case "2": parameter.setSafetyLevel(HLLivenessSafetyLevel.Level_2); break;
            case "3": parameter.setSafetyLevel(HLLivenessSafetyLevel.Level_3); break;
            case "4": parameter.setSafetyLevel(HLLivenessSafetyLevel.Level_4); break;
            default: parameter.setSafetyLevel(HLLivenessSafetyLevel.Level_2); break;
        }

        // The stored time gets two extra seconds, e.g. "5" becomes 7.0f; a non-numeric value
        // throws NumberFormatException.
        parameter.setActionTime(Float.parseFloat(global.myAtteInformation.getTime()) + 2.0f);
        parameter.setTotalThemeColor("#000000");
        HLLivenessDetectionManager.getInstance().startLivenessDetect(getContext(), parameter, new HLLivenessManagerCallBack() {
            @Override
            public void didGetResult(HLLivenessDetectionResult result) {
                switch (result.resultCode) {
                    case COMPLETE:
                        doLivenessDetectRequest(result.detectionString);
                        break;
                    default: break;
                }
            }
        });
    }

    /**
     * 请求认证接口
     *
     * @param detectionString 检测字符串
     */
    private void doLivenessDetectRequest(String detectionString) {

        // Loading is shown before the request and hidden first thing in both callbacks.
        showLoading();
        HLNetworkUtils.getInstance().livenessDetect(detectionString, new HLNetworkUtils.HLNetworkCallBack() {
            @Override
            public void success(String response) {

                hideLoading();
                try {
                    // message is optional and defaults to an empty string, but results is
                    // required: if it is missing, getString throws JSONException, the catch below
                    // runs and the status text is left as it was.
                    JSONObject obj = new JSONObject(response);
                    String message = "";
                    if (obj.has("message")) {
                        message = obj.getString("message");
                    }
                    final String statusCode = obj.getString("results");

                    Log.i("建模审核流程  Detect", statusCode + "  " + message);
                    final String resultMessage = message;
                    // The callback thread is not assumed to be the main one, so every view change
                    // is posted through HLMainHandler.
                    HLMainHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (statusCode) {
                                // Only "100" changes stored state: rzShzt becomes "11", which the
                                // later initViewTip pass shows as success when getSfcfrz() is 0.
                                // No tag is set here, so that pass uses its own text rather than a
                                // server message.
                                case "100":
                                    global.myAtteInformation.setrzShzt("11");
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                                    textView.setText("认证成功,谢谢配合");
                                    // The button stays visible after success only when getSfcfrz()
                                    // is nonzero; initViewTip's nonzero branch likewise has no
                                    // success case that would hide it.
                                    beginDetectButton.setVisibility(global.myAtteInformation.getSfcfrz() == 0 ? View.INVISIBLE : View.VISIBLE);
                                    // Clears the forced re-upload flag and tells other subscribers
                                    // not to scroll to the modeling view.
                                    updateModelingPhotoView(false, false);
                                    break;
                                case "101":
                                    // Each non-success code writes the same message to text and
                                    // tag, so initViewTip shows it again after the refresh, in the
                                    // branches that read the tag, instead of its default wording.
                                    textView.setText("认证失败，请提交建模信息或重新认证");
                                    textView.setTag("认证失败，请提交建模信息或重新认证");
                                    break;
                                case "102":
                                    textView.setText("该年度已认证，请勿重复认证！");
                                    textView.setTag("该年度已认证，请勿重复认证！");
                                    break;
                                case "103":
                                    textView.setText("上传的照片数据出错！");
                                    textView.setTag("上传的照片数据出错！");
                                    break;
                                case "104":
                                    textView.setText("系统维护中，请稍后再试");
                                    textView.setTag("系统维护中，请稍后再试");
                                    break;
                                case "105":
                                    textView.setText("认证失败，活体检测失败！");
                                    textView.setTag("认证失败，活体检测失败！");
                                    break;
                                case "106":
                                    textView.setText("认证失败，人脸识别失败");
                                    textView.setTag("认证失败，人脸识别失败");
                                    break;
                                case "107":
                                    textView.setText("拍照失败，请重新认证");
                                    textView.setTag("拍照失败，请重新认证");
                                    break;
                                case "108":
                                    textView.setText("您的信息正在审核中请耐心等待");
                                    textView.setTag("您的信息正在审核中请耐心等待");
                                    break;
                                case "109":
                                    textView.setText("人脸检测平台出错，请联系管理员！");
                                    textView.setTag("人脸检测平台出错，请联系管理员！");
                                    break;
                                case "110":
                                    textView.setText("认证失败，人脸识别系统繁忙!");
                                    textView.setTag("认证失败，人脸识别系统繁忙!");
                                    break;
                                case "111":
                                    textView.setText("认证失败，请按认证须知要求认证");
                                    textView.setTag("认证失败，请按认证须知要求认证");
                                    break;
                                case "112":
                                    textView.setText("认证失败，请按认证须知要求认证");
                                    textView.setTag("认证失败，请按认证须知要求认证");
                                    break;
                                case "113":
                                    textView.setText("您还未建模，请先拍摄建模照片");
                                    textView.setTag("您还未建模，请先拍摄建模照片");
                                    break;
                                case "114":
                                    textView.setText("认证失败，请联系客服(4001234567)更新建模照片");
                                    textView.setTag("认证失败，请联系客服(4001234567)更新建模照片");
                                    break;
                                // Unknown codes show the server's own message, which is empty when
                                // the response has no message field.
                                default:
                                    textView.setText(resultMessage);
                                    textView.setTag(resultMessage);
                                    break;
                            }
                            // The reload runs after the switch for every code, so the text set
                            // above may be replaced about one second later by initViewTip.
                            refresh();
                        }
                    });
                } catch (Exception e){
                    // Reached on JSON errors; loading is hidden again, and a malformed response
                    // puts no status text on screen.
                    e.printStackTrace();
                    hideLoading();
                }
            }

            @Override
            public void failed(HLNetworkErrorCode code, @Nullable Exception e) {

                hideLoading();
                // Only an illegal login status gets feedback, a toast and a return to login; other
                // network errors just hide the loading view.
                if (code == HLNetworkErrorCode.LOGIN_STATUS_ILLEGAL) {
                    ToastUtils.showLong("请重新登录");
                    Constants.back2LoginActivity(getActivity());
                }
            }
        });
    }

    /**
     * 初始化界面
     *
     * @param rootView 根视图
     */
    public void initView(View rootView) {

        // Binds the fields used by initViewTip, the click handler and the result handler; this
        // runs on every onCreateView.
        beginDetectButton = (Button) rootView.findViewById(R.id.atte_btn);
        textView = (TextView) rootView.findViewById(R.id.attetiptext);
        myLoadingView = new HLLoadingView(getActivity());
    }

    /**
     * 初始化识别提示界面
     */
    public void initViewTip() {

        // The work is posted to the main thread whatever the caller's thread, because refresh
        // calls this method from a background thread.
        HLMainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // The size is reset first because the success branches enlarge it to 28sp, and
                // this is the only place that shrinks it back.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                /** 如果是认证时间内 */
                if(global.myAtteInformation != null && "ok".equals(global.myAtteInformation.getrzsj())) {

                    // The first matching check wins, so order matters: e.g. with getsfjm() equal
                    // to 0 the no-model text shows even when rzShzt is "11".
                    if(global.myAtteInformation.getSfcfrz() == 0) {

                        /** 如果没有建模 */
                        if(global.mySetInformation.getsfjm() == 0) {
                            Log.i("建模审核流程  您尚未建模，请先建模" , "     ");
                            textView.setText("注：您尚未建模，请先建模");
                            beginDetectButton.setVisibility(View.INVISIBLE);
                        }
                        /** 建模照片审核中 */
                        else if (global.myAtteInformation.getIsCheckingModelingPhoto()) {
                            textView.setText("您的信息正在审核中，请耐心等待");
                            beginDetectButton.setVisibility(View.INVISIBLE);
                        }
                        /** 认证成功  */
                        else if ("11".equals(global.myAtteInformation.getrzShzt())) {
                            // rzShzt "11", which the "100" result also sets locally, and "12"
                            // produce the same success view.
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                            textView.setText("认证成功,谢谢配合");
                            beginDetectButton.setVisibility(View.INVISIBLE);
                        }
                        /** 认证成功  */
                        else if ("12".equals(global.myAtteInformation.getrzShzt())) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                            textView.setText("认证成功,谢谢配合");
                            beginDetectButton.setVisibility(View.INVISIBLE);
                        }
                        /** 认证失败并且审核状态为未通过  */
                        else if ("-1".equals(global.myAtteInformation.getrzShzt())) {

                            // A server message left in the tag by the last request replaces the
                            // default failure text.
                            if(textView.getTag() != null){
                                textView.setText((CharSequence) textView.getTag());
                            }else {
                                textView.setText("前一次认证失败，请提交建模信息或重新认证");
                            }

                            beginDetectButton.setVisibility(View.VISIBLE);

                            // This second check overwrites the text just set. With status 1, only
                            // the fallback wording changes. Otherwise the first text stays, and
                            // updateModelingPhotoView(true, false) allows the modeling photo to be
                            // uploaded again.
                            if(global.mySetInformation.getStatus() == 1) {
                                if(textView.getTag() != null){
                                    textView.setText((CharSequence) textView.getTag());
                                }else {
                                    textView.setText("前一次认证失败，请重新认证");
                                }
                                beginDetectButton.setVisibility(View.VISIBLE);
                            } else {
                                updateModelingPhotoView(true, false);
                            }
                        }
                        /** 正在申诉中  */
                        else if ("1".equals(global.myAtteInformation.getrzShzt())) {
                            textView.setText("正在申诉中，请耐心等待结果");
                            beginDetectButton.setVisibility(View.INVISIBLE);
                        }
                        else {
                            /** 建模尚未审核 */
                            if(global.mySetInformation.getshzt() == 0) {
                                textView.setText("建模暂未通过审核，无法进行认证");
                                beginDetectButton.setVisibility(View.INVISIBLE);
                            }
                            /** 建模审核未通过 */
                            else if(global.mySetInformation.getshzt() == -1) {
                                textView.setText("建模信息审核未通过，请重新建模");
                                beginDetectButton.setVisibility(View.INVISIBLE);
                            }else {
                                // Reached only when the modeling review status is neither 0 nor
                                // -1; a pending server message takes priority over the prompt
                                // text.
                                if(textView.getTag() != null){
                                    textView.setText((CharSequence) textView.getTag());
                                }else {
                                    textView.setText("请点击开始认证按钮进行认证。");
                                }

                                beginDetectButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        /** 没有建模 */
                        if(global.mySetInformation.getsfjm() == 0) {
                            // Unlike the branch above, this one has no success or "-1" case, so
                            // after a success the button stays visible and another detection can
                            // start.
                            textView.setText("您尚未建模，请先建模");
                            beginDetectButton.setVisibility(View.INVISIBLE);
                        }
                        /** 建模尚未审核 */
                        else if(global.mySetInformation.getshzt() == 0) {
                            textView.setText("建模暂未通过审核，无法进行认证");
                            beginDetectButton.setVisibility(View.INVISIBLE);
                        }
                        /** 建模审核未通过 */
                        else if(global.mySetInformation.getshzt() == -1) {
                            textView.setText("建模信息审核未通过，请重新建模");
                            beginDetectButton.setVisibility(View.INVISIBLE);
                        } else if("1".equals(global.myAtteInformation.getrzShzt())) {
                            textView.setText("正在申诉中，请耐心等待结果");
                            beginDetectButton.setVisibility(View.INVISIBLE);
                        } else if(textView.getTag() != null){
                            textView.setText((CharSequence) textView.getTag());
                            beginDetectButton.setVisibility(View.VISIBLE);
                        } else {
                            textView.setText("请点击开始认证按钮进行认证。");
                            beginDetectButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Also reached when myAtteInformation is null; the forced re-upload flag is
                    // cleared here.
                    textView.setText("不在认证时间范围内，不能认证。");
                    beginDetectButton.setVisibility(View.INVISIBLE);
                    updateModelingPhotoView(false, false);
                }
                // Clearing the tag makes a server message show at most once, and the next pass
                // without a new request uses the default texts. If refresh fails, the tag stays
                // set until initViewTip runs again.
                textView.setTag(null);
            }
        });
    }

    /**
     * 刷新
     */
    public void refresh(){
        // On success, initViewTip runs again about a second later. On failure nothing is redrawn,
        // so the text from the result handler stays.
        DataInfoUpdateUtil.updateAuthInfo(getActivity(), new DataInfoUpdateUtil.OnUpdateResultCallback() {
            @Override
            @WorkerThread
            public void onSuccess() {
                // A separate thread does the one-second wait so the callback returns at once;
                // initViewTip then posts its own work to the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            initViewTip();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            @Override
            @WorkerThread
            public void onFailure(@Nullable Exception e) { }
        });
    }

    /**
     * 更新建模照片视图
     *
     * @param allowUploadModelingPhoto 是否允许重新上传照片
     * @param scrollToModelingView 是否跳转到建模控制界面
     */
    private void updateModelingPhotoView(final boolean allowUploadModelingPhoto, final boolean scrollToModelingView) {

        // Sets the Global flag and posts the event from the main thread. This fragment also
        // receives the event while started, and it redraws if the event's refreshDetectionView is
        // true.
        HLMainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                global.mySetInformation.setForceCreatingModelingPhoto(allowUploadModelingPhoto);
                HLMessageEvent event = new HLMessageEvent(true, false);
                event.scrollToModelingView = scrollToModelingView;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Both loading helpers post to the main thread so the network callbacks can call them from
     * whatever thread they run on.
     */
    private void showLoading() {
        HLMainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                myLoadingView.showLoading();
            }
        });
    }

    private void hideLoading() {
        HLMainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                myLoadingView.hideLoading();
            }
        });
    }
}
