/*
 * Lets the user edit their phone number and area, prefilled from
 * Global.getInstance().myInformation, and submits both through ChangeInfoNetworkUtil. A tap
 * disables the commit button and checks the phone text on the calling thread. A worker thread then
 * sends the phone change, followed by the area change. Each network callback either writes the
 * accepted values back into Global and finishes, or shows a toast and re-enables the button.
 * mAreaInformation is the shared area state: it is seeded from Global, replaced by the area
 * picker, and read by commitArea.
 */
package cn.com.sydadex.detect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.sydadex.R;
import cn.com.sydadex.model.AreaSelect.AreaSelectViewManager;
import cn.com.sydadex.model.AreaSelect.AreaSelectedInformation;
import cn.com.sydadex.model.ChangeInfoNetworkResult;
import cn.com.sydadex.model.ChangeInfoParam;
import cn.com.sydadex.utils.ChangeInfoNetworkUtil;
import cn.com.sydadex.HLLivenessDetection.Tools.HLMainHandler;
import cn.com.sydadex.HLLivenessDetection.Tools.HLViewUtil;
import cn.com.sydadex.view.YXXClearableEditText;

public class ChangeInfoActivity extends AppCompatActivity {

    private Button mCommitButton;
    private YXXClearableEditText mPhoneEditText;
    private TextView mAreaTextView;
    /**
     * Area to submit; it starts as a copy of the stored area, so if the picker is never used,
     * commitArea sends the existing names and codes.
     */
    private AreaSelectedInformation mAreaInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order
        // cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_info);

        setupUI();
    }

    private void setupUI() {
        mPhoneEditText = (YXXClearableEditText)findViewById(R.id.edit_text_change_info_phone);
        FrameLayout areaView = (FrameLayout)findViewById(R.id.view_change_info_area);
        mAreaTextView = (TextView)findViewById(R.id.text_view_change_info_area);
        mCommitButton = (Button)findViewById(R.id.button_change_info_commit);

        mCommitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first blocks repeat taps while a request is pending; each validation
                // failure and each error callback turns it back on.
                changeCommitEnable(false);
                commitAllInfo();
            }
        });
        FrameLayout backView = (FrameLayout)findViewById(R.id.view_change_info_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Global global = Global.getInstance();
        mPhoneEditText.setText(global.myInformation.getsjh());
        // The label joins the four stored names with single spaces, city first and community last;
        // the picker callback rebuilds it in the same format.
        mAreaTextView.setText(global.myInformation.getCityName().concat(" ").concat(global.myInformation.getCountyName()).concat(" ").concat(global.myInformation.getTownName()).concat(" ").concat(global.myInformation.getCommunityName()));
        // Copying both names and codes lets the picker open on the current area and lets
        // commitArea send complete data without a new pick.
        mAreaInformation = new AreaSelectedInformation();
        mAreaInformation.cityName = global.myInformation.getCityName();
        mAreaInformation.cityCode = global.myInformation.getCityCode();
        mAreaInformation.countyName = global.myInformation.getCountyName();
        mAreaInformation.countyCode = global.myInformation.getCountyCode();
        mAreaInformation.townName = global.myInformation.getTownName();
        mAreaInformation.townCode = global.myInformation.getTownCode();
        mAreaInformation.communityName = global.myInformation.getCommunityName();
        mAreaInformation.communityCode = global.myInformation.getCommunityCode();

        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AreaSelectViewManager manager = new AreaSelectViewManager();
                // The picker opens on the current selection; the returned object replaces
                // mAreaInformation outright, and the label update is posted through HLMainHandler
                // like the other UI changes in this class.
                manager.showSelectView(ChangeInfoActivity.this, mAreaInformation).setCallBack(new AreaSelectViewManager.CallBack() {
                    @Override
                    public void didSelectedInformation(AreaSelectedInformation information) {
                        mAreaInformation = information;
                        HLMainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                mAreaTextView.setText(mAreaInformation.cityName.concat(" ").concat(mAreaInformation.countyName).concat(" ").concat(mAreaInformation.townName).concat(" ").concat(mAreaInformation.communityName));
                            }
                        });
                    }
                });
            }
        });

        // Clears focus so the prefilled phone field does not start out focused.
        mPhoneEditText.clearFocus();
    }

    private void commitAllInfo() {

        Editable phoneEditable = mPhoneEditText.getText();
        // A null Editable is treated as empty text, so it falls into the empty-input branch.
        String phoneNum = (phoneEditable != null) ? phoneEditable.toString() : "";
        if (phoneNum.length() == 0) {
            HLViewUtil.showShortToast("请输入电话号码");
            changeCommitEnable(true);
            return;
        }
        // Only length is checked, counted in chars, with no digit test: 12 characters pass and 13
        // are rejected.
        if (phoneNum.length() > 12) {
            HLViewUtil.showShortToast("电话号码过长");
            changeCommitEnable(true);
            return;
        }

        final ChangeInfoParam param = new ChangeInfoParam();
        param.phoneNum = phoneNum;
        // Both requests start from the same background thread, phone first and then area. The
        // phone comes from param; the area is whatever mAreaInformation holds when commitArea
        // runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                commitInfo(param);
                commitArea();
            }
        }).start();
    }

    /**
     * Success requires result.status to equal the exact status text compared below. The new phone
     * is then stored in Global, result code 300 is returned to the caller, and the activity
     * finishes. A null result, another status, a network failure or a login demand leaves Global
     * unchanged and re-enables the button.
     */
    private void commitInfo(final ChangeInfoParam param) {

        ChangeInfoNetworkUtil.getInstance().changeInfo(param, new ChangeInfoNetworkUtil.ChangeInfoNetworkCallBack() {
            @Override
            public void onSuccess(ChangeInfoNetworkResult result) {
                if (result == null) {
                    changeCommitEnable(true);
                    return;
                }
                if (result.status.equals("个人信息修改成功。")) {
                    Global global = Global.getInstance();
                    global.myInformation.setsjh(param.phoneNum);

                    HLViewUtil.showToast("修改成功");
                    Intent intent = new Intent();
                    setResult(300, intent);
                    finish();
                } else {
                    HLViewUtil.showToast("个人信息修改失败");
                    changeCommitEnable(true);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                HLViewUtil.showToast("修改个人信息失败，请检查网络");
                changeCommitEnable(true);
            }

            @Override
            public void needLoginAgain() {
                HLViewUtil.showToast("请重新登录");
                changeCommitEnable(true);
            }
        });
    }

    /**
     * Status "100" copies all eight name and code fields of mAreaInformation into Global and
     * finishes. "101" to "103" show their own failure toast, and any other status shows nothing.
     * After the switch the button is re-enabled on every path, including success.
     */
    private void commitArea() {
        ChangeInfoNetworkUtil.getInstance().changeArea(mAreaInformation, new ChangeInfoNetworkUtil.ChangeInfoNetworkCallBack() {
            @Override
            public void onSuccess(ChangeInfoNetworkResult result) {
                if (result == null) {
                    HLViewUtil.showToast("修改地区失败，请重试");
                    changeCommitEnable(true);
                    return;
                }

                switch (result.status) {
                    case "100":
                        HLViewUtil.showToast("修改成功");
                        Global global = Global.getInstance();
                        global.myInformation.setCityCode(mAreaInformation.cityCode);
                        global.myInformation.setCityName(mAreaInformation.cityName);
                        global.myInformation.setCountyCode(mAreaInformation.countyCode);
                        global.myInformation.setCountyName(mAreaInformation.countyName);
                        global.myInformation.setTownCode(mAreaInformation.townCode);
                        global.myInformation.setTownName(mAreaInformation.townName);
                        global.myInformation.setCommunityCode(mAreaInformation.communityCode);
                        global.myInformation.setCommunityName(mAreaInformation.communityName);
                        finish();
                        break;
                    case "101":
                        HLViewUtil.showToast("修改地区失败，未找到对应行政区划");
                        break;
                    case "102":
                        HLViewUtil.showToast("修改地区失败，未找到对应参保人");
                        break;
                    case "103":
                        HLViewUtil.showToast("修改地区失败，行政区划不全");
                        break;
                }
                changeCommitEnable(true);
            }

            @Override
            public void onFailure(Exception exception) {
                HLViewUtil.showToast("修改地区失败，请检查网络");
                changeCommitEnable(true);
            }

            @Override
            public void needLoginAgain() {
                HLViewUtil.showToast("请重新登录");
                changeCommitEnable(true);
            }
        });
    }

    /**
     * Called from the worker thread and from network callbacks, so the button change is posted
     * through HLMainHandler instead of run in place. The label switches between an idle text and
     * an in-progress text.
     */
    private void changeCommitEnable(final boolean enable) {
        doSomethingInMainThread(new Runnable() {
            @Override
            public void run() {
                mCommitButton.setEnabled(enable);
                mCommitButton.setText(enable ? "确认修改" : "正在修改...");
            }
        });
    }

    private void doSomethingInMainThread(Runnable runnable) {
        HLMainHandler.getInstance().post(runnable);
    }
}
