/*
 * Handles sign-in. On creation it asks for storage permissions, plus package-install permission
 * from Android M, and runs an update check once they are held. It also restores the last saved
 * name and certificate number from the "Login" preferences. A click with both fields filled starts
 * a chain of three network calls: login, template photo information, then detection information.
 * Each call starts only from the previous call's success callback, and each writes its parsed
 * fields into the shared Global singleton. The login button stays disabled for the whole chain and
 * is re-enabled on any failure; the last step opens TabActivity or ChangeInfoActivity, depending
 * on whether sjh is empty.
 */
package cn.com.sydadex.detect;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.sydadex.R;
import cn.com.sydadex.model.LivenessAction;
import cn.com.sydadex.update.HLUpdateManager;
import cn.com.sydadex.HLLivenessDetection.Tools.HLMainHandler;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkErrorCode;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkUtils;
import cn.com.sydadex.HLLivenessDetection.Tools.HLViewUtil;
import cn.com.sydadex.utils.ImageUtil;

import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code passed to EasyPermissions; onPermissionsGranted starts the update check only
     * when a grant carries this code.
     */
    private static final int RC_STORAGE_PERM = 124;
    private static final int RC_INSTALL_PERM = 125;

    /**
     * Shared application singleton. The login chain writes myInformation, mySetInformation and
     * myAtteInformation on it, and ProfileFragment reads myInformation back from it.
     */
    Global global;
    private EditText nameEditText;
    private EditText idsEditText;
    private Button loginButton;
    private TextView logintip;
    /**
     * Snapshot of the two fields taken in logIn. The success callback saves these values rather
     * than the live EditText contents, so edits typed while a request is in flight are not stored.
     */
    private String namestr = "";
    private String idsstr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        global = Global.getInstance();
        // The permission request is asynchronous, so setupUI runs at once without waiting for the
        // user's answer.
        requestPermission();
        setupUI();
    }

    /**
     * If every listed permission is already held, the update check starts immediately. Otherwise
     * it starts later from onPermissionsGranted, once the user grants the storage request.
     */
    private void requestPermission() {
        if (!EasyPermissions.hasPermissions(
                getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES
        )) {
            // On API 23 (M) and above, the install-packages permission is added to the request;
            // below that, only the two storage permissions are requested under the same code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                EasyPermissions.requestPermissions(this,
                        getString(R.string.rationale_storage),
                        RC_STORAGE_PERM,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES
                );
            } else {
                EasyPermissions.requestPermissions(this,
                        getString(R.string.rationale_storage),
                        RC_STORAGE_PERM,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                );
            }
        } else {
            // Same checkVersion(false) call as in onPermissionsGranted, so the update check runs
            // both when permissions were already held and after a later grant.
            new HLUpdateManager(LoginActivity.this).checkVersion(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which then calls back onPermissionsGranted
        // or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode,
                permissions, grantResults,
                LoginActivity.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A grant under any other request code does nothing here.
        if (requestCode == RC_STORAGE_PERM) {
            new HLUpdateManager(LoginActivity.this).checkVersion(false);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    private void setupUI() {
        nameEditText = (EditText) findViewById(R.id.nameEdittext);
        idsEditText = (EditText) findViewById(R.id.idsEdittext);


        logintip = (TextView) findViewById(R.id.logintiptext);
        loginButton = (Button) findViewById(R.id.loginbtn);

        try {
            // Appends the installed versionName to the fixed company text. For example, a
            // versionName of 1.2.0 yields the text followed by "(v1.2.0)". If the package lookup
            // fails, the view keeps its layout text.
            PackageInfo packageInfo = Global.getInstance().getPackageManager()
                    .getPackageInfo(Global.getInstance().getPackageName(), 0);

            TextView companyView = findViewById(R.id.text_view_company);
            String text = "示例公司提供技术支持";
            text = text.concat("(v").concat(packageInfo.versionName).concat(")");
            companyView.setText(text);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 取出数据:SharedPreferences的名称为 "Login"，打开方式为 MODE_PRIVATE
        SharedPreferences sharedPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        // Prefills both fields with the values saved after the last successful login, or an empty
        // string when nothing has been saved yet.
        nameEditText.setText(sharedPreferences.getString("LoginName", ""));
        idsEditText.setText(sharedPreferences.getString("LoginCertificateNumber", ""));

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears any earlier tip first, then stops at the first empty field with a prompt,
                // so logIn runs only with both fields non-empty. Whitespace-only input still
                // counts as non-empty.
                logintip.setText("");

                if (nameEditText.length() == 0) {
                    logintip.setText("注：请输入姓名");
                    return;
                }
                if (idsEditText.length() == 0) {
                    logintip.setText("注：请输入证件号码");
                    return;
                }
                logIn();
            }
        });

        //编辑框获取焦点时隐藏提示
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (!hasFocus) {
                    // Relies on the tag having been filled by an earlier focus gain on the same
                    // field.
                    editText.setHint(editText.getTag().toString());

                } else {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint(null);
                }

            }
        };

        nameEditText.setOnFocusChangeListener(listener);
        idsEditText.setOnFocusChangeListener(listener);

        // Any edit in either field clears the tip left by the last validation or server response.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged acts; the other two callbacks are required by the
                // interface.
                logintip.setText("");
            }
        };

        nameEditText.addTextChangedListener(watcher);
        idsEditText.addTextChangedListener(watcher);
    }

    /**
     * First step of the chain. Status caches on Global are cleared before the request. The fields
     * are snapshotted, and the button is disabled until some later step ends or fails.
     */
    private void logIn() {
        // 登录前将所有的缓存标志清除
        global.clearStatusCaches();

        namestr = nameEditText.getText().toString();
        idsstr = idsEditText.getText().toString();

        // 登录期间禁用登录按钮
        changeLoginButtonStatus(false);

        // The client version name is sent with the credentials; it is the empty string if the
        // package lookup fails.
        HLNetworkUtils.getInstance().logIn(namestr, idsstr, getVersionName(this),
                new HLNetworkUtils.HLNetworkCallBack() {
                    @Override
                    public void success(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // A reply carrying an "error" key is a refusal. Its text is shown as a
                            // toast, the button is re-enabled and nothing is saved.
                            if (object.has("error")) {
                                ToastUtils.showShort(object.getString("error"));
                                changeLoginButtonStatus(true);
                            } else {
                                // Credentials are saved before the reply is parsed, so they are
                                // kept even if analyzeLoginInformation then fails.
                                SharedPreferences.Editor editor = getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
                                editor.putString("LoginName", namestr);
                                editor.putString("LoginCertificateNumber", idsstr);
                                editor.apply();

                                // 获取登录后的用户个人信息并保存
                                if (analyzeLoginInformation(object)) {
                                    // Continues the chain; the button stays disabled until a later
                                    // step ends or fails.
                                    getTemplatePhotoInformation();
                                } else {
                                    ToastUtils.showShort("获取登录信息失败");
                                    changeLoginButtonStatus(true);
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON ends the chain and re-enables the
                            // button.
                            e.printStackTrace();
                            changeLoginButtonStatus(true);
                        }
                    }

                    @Override
                    public void failed(HLNetworkErrorCode errorCode, @Nullable Exception e) {
                        // Any network failure ends the chain here with the button re-enabled.
                        changeLoginButtonStatus(true);
                    }
                });
    }

    /**
     * Second step. Copies the reply's flags and paths into mySetInformation, downloads the flagged
     * images, then calls getDetectionInformation.
     */
    private void getTemplatePhotoInformation() {
        HLNetworkUtils.getInstance().getTemplatePhotoInformation(
                new HLNetworkUtils.HLNetworkCallBack() {
                    @Override
                    public void success(String result) {
                        try {
                            JSONObject object = new JSONObject(result);

                            // Integer flags missing from the reply keep their previous values. The
                            // three path fields below are instead reset to the empty string when
                            // missing.
                            if (object.has("sfjm")) {
                                global.mySetInformation.setsfjm(object.getInt("sfjm"));
                            }

                            if (object.has("shzt")) {
                                global.mySetInformation.setshzt(object.getInt("shzt"));
                            }

                            if (object.has("status")) {
                                global.mySetInformation.setStatus(object.getInt("status"));
                            }

                            if (object.has("isjmzp")) {
                                global.mySetInformation.setisjmzp(object.getInt("isjmzp"));
                            }

                            if (object.has("issfzzm")) {
                                global.mySetInformation.setissfzzm(object.getInt("issfzzm"));
                            }

                            if (object.has("issfzfm")) {
                                global.mySetInformation.setissfzfm(object.getInt("issfzfm"));
                            }

                            if (object.has("jmzp")) {
                                global.mySetInformation.setjmzp(object.getString("jmzp"));
                            } else {
                                global.mySetInformation.setjmzp("");
                            }

                            if (object.has("sfzzm")) {
                                global.mySetInformation.setsfzzm(object.getString("sfzzm"));
                            } else {
                                global.mySetInformation.setsfzzm("");
                            }

                            if (object.has("sfzfm")) {
                                global.mySetInformation.setsfzfm(object.getString("sfzfm"));
                            } else {
                                global.mySetInformation.setsfzfm("");
                            }

                            // Images are fetched only when sfjm is 1. Each image also needs its
                            // own flag at 1 and a non-blank path.
                            if (global.mySetInformation.getsfjm() == 1) {
                                if (global.mySetInformation.getisjmzp() == 1) {
                                    String jmzpurl = global.mySetInformation.getjmzp();

                                    if (jmzpurl != null && !jmzpurl.trim().equals("")) {
                                        // Backslashes become forward slashes before the fetch; for
                                        // example, a\b\c.jpg becomes a/b/c.jpg.
                                        jmzpurl = jmzpurl.replace("\\", "/");
                                        global.mySetInformation.setJmzpBitmap(ImageUtil.getUrlImgToBitmap(jmzpurl));
                                    }
                                }

                                if (global.mySetInformation.getissfzzm() == 1) {
                                    String sfzzmurl = global.mySetInformation.getsfzzm();

                                    if (sfzzmurl != null && !sfzzmurl.trim().equals("")) {
                                        sfzzmurl = sfzzmurl.replace("\\", "/");
                                        global.mySetInformation.setSfzzmBitmap(ImageUtil.getUrlImgToBitmap(sfzzmurl));
                                    }
                                }

                                if (global.mySetInformation.getissfzfm() == 1) {
                                    String sfzfmurl = global.mySetInformation.getsfzfm();

                                    if (sfzfmurl != null && !sfzfmurl.trim().equals("")) {
                                        sfzfmurl = sfzfmurl.replace("\\", "/");
                                        global.mySetInformation.setSfzfmBitmap(ImageUtil.getUrlImgToBitmap(sfzfmurl));
                                    }
                                }
                            }

                            // Reached only if nothing above threw. Any exception, including getInt
                            // on a non-numeric flag, re-enables the button and ends the chain.
                            getDetectionInformation();
                        } catch (Exception e) {
                            e.printStackTrace();
                            changeLoginButtonStatus(true);
                        }
                    }

                    @Override
                    public void failed(HLNetworkErrorCode errorCode, @Nullable Exception e) {
                        changeLoginButtonStatus(true);
                    }
                });
    }

    /**
     * Final step. Parses the reply into myAtteInformation, then routes by sjh. A non-empty value
     * opens TabActivity and finishes this activity; an empty one opens ChangeInfoActivity for a
     * result under request code 300.
     */
    private void getDetectionInformation() {
        HLNetworkUtils.getInstance().getDetectInformation(
                new HLNetworkUtils.HLNetworkCallBack() {
                    @Override
                    public void success(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            Log.i("新街口   ","  "+result);
                            // 判断是否获取到人证信息
                            if (analyzeDetectionInformation(object)) {
                                // 手机号为空时需先完善个人信息
                                if (global.myInformation.getsjh().length() != 0) {
                                    Intent intent = new Intent(LoginActivity.this, TabActivity.class);
                                    startActivity(intent);
                                    // 进入主界面后，关闭登录界面
                                    LoginActivity.this.finish();
                                } else {
                                    Intent intent = new Intent(LoginActivity.this, ChangeInfoActivity.class);
                                    // The button is re-enabled because this activity stays open;
                                    // onActivityResult decides whether to go on to TabActivity.
                                    startActivityForResult(intent, 300);
                                    changeLoginButtonStatus(true);
                                }
                            } else {
                                ToastUtils.showShort("获取认证信息失败");
                                changeLoginButtonStatus(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            changeLoginButtonStatus(true);
                        }
                    }

                    @Override
                    public void failed(HLNetworkErrorCode errorCode, @Nullable Exception e) {
                        changeLoginButtonStatus(true);
                    }
                });
    }

    /**
     * Copies each known key present in the login reply into myInformation, and keys that are
     * absent keep their earlier value. Returns false for a null object or when a getString throws.
     * Fields set before that exception stay set, so myInformation can end up partly updated.
     */
    private boolean analyzeLoginInformation(final JSONObject newData) {
        if (newData == null) {
            return false;
        }

        try {
            if (newData.has("xm")) {
                global.myInformation.setxm(newData.getString("xm"));
            }

            if (newData.has("sfzh")) {
                global.myInformation.setsfzh(newData.getString("sfzh"));
            }

            if (newData.has("dwmc")) {
                global.myInformation.setdwmc(newData.getString("dwmc"));
            }

            if (newData.has("sjh")) {
                global.myInformation.setsjh(newData.getString("sjh"));
            }

            if (newData.has("dzyx")) {
                global.myInformation.setdzyx(newData.getString("dzyx"));
            }

            if (newData.has("lxdz")) {
                global.myInformation.setlxdz(newData.getString("lxdz"));
            }

            if (newData.has("yb")) {
                global.myInformation.setyb(newData.getString("yb"));
            }

            if (newData.has("bzzplj")) {
                global.myInformation.setbzzplj(newData.getString("bzzplj"));
            }

            if (newData.has("area")) {
                global.myInformation.setarea(newData.getString("area"));
            }

            if (newData.has("cityname")) {
                global.myInformation.setCityName(newData.getString("cityname"));
            }

            if (newData.has("citycode")) {
                global.myInformation.setCityCode(newData.getString("citycode"));
            }

            if (newData.has("countyname")) {
                global.myInformation.setCountyName(newData.getString("countyname"));
            }

            if (newData.has("countycode")) {
                global.myInformation.setCountyCode(newData.getString("countycode"));
            }

            if (newData.has("townname")) {
                global.myInformation.setTownName(newData.getString("townname"));
            }

            if (newData.has("towncode")) {
                global.myInformation.setTownCode(newData.getString("towncode"));
            }

            if (newData.has("communityname")) {
                global.myInformation.setCommunityName(newData.getString("communityname"));
            }

            if (newData.has("communitycode")) {
                global.myInformation.setCommunityCode(newData.getString("communitycode"));
            }

            // An object with none of these keys still counts as success.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses the detection reply into myAtteInformation. Absent string fields are reset to the
     * empty string. htjcxs, sfcfrz and checking instead keep their earlier values when absent, and
     * htjcxs and sfcfrz are also left unchanged when negative.
     */
    private boolean analyzeDetectionInformation(final JSONObject newData) {
        if (newData == null) {
            return false;
        }

        try {
            if (newData.has("isrz") && newData.getString("isrz") != null) {
                global.myAtteInformation.setisrz(newData.getString("isrz"));
            } else {
                global.myAtteInformation.setisrz("");
            }

            if (newData.has("rzShzt") && newData.getString("rzShzt") != null) {
                global.myAtteInformation.setrzShzt(newData.getString("rzShzt"));

                // 审核状态为-1时强制重新录入建模照片
                if ("-1".equals(global.myAtteInformation.getrzShzt())) {
                    // Only the exact string "-1" sets this flag. Nothing in this method clears it,
                    // so a true value from an earlier call remains.
                    global.mySetInformation.setForceCreatingModelingPhoto(true);
                }
            } else {
                global.myAtteInformation.setrzShzt("");
            }

            if (newData.has("rzsj") && newData.getString("rzsj") != null) {
                global.myAtteInformation.setrzsj(newData.getString("rzsj"));
            } else {
                global.myAtteInformation.setrzsj("");
            }

            if (newData.has("htjcxs") && newData.getInt("htjcxs") >= 0) {
                global.myAtteInformation.sethtjcxs(newData.getInt("htjcxs"));
            }

            if (newData.has("sfcfrz") && newData.getInt("sfcfrz") >= 0) {
                global.myAtteInformation.setSfcfrz(newData.getInt("sfcfrz"));
            }

            if (newData.has("checking") && newData.getString("checking") != null) {
                // Only the exact text "true" gives true; for example, "TRUE" or "1" give false.
                global.myAtteInformation.setCheckingModelingPhoto(newData.getString("checking").equals("true"));
            }

            if (newData.has("xgjmzp")) {
                global.myAtteInformation.setXgjmzp(newData.getString("xgjmzp"));
            } else {
                global.myAtteInformation.setXgjmzp("");
            }

            if (newData.has("number") && newData.getString("number") != null) {
                global.myAtteInformation.setNumber(newData.getString("number"));
            } else {
                global.myAtteInformation.setNumber("");
            }

            if (newData.has("time") && newData.getString("time") != null) {
                global.myAtteInformation.setTime(newData.getString("time"));
            } else {
                global.myAtteInformation.setTime("");
            }

            if (newData.has("safe") && newData.getString("safe") != null) {
                global.myAtteInformation.setSafe(newData.getString("safe"));
            } else {
                global.myAtteInformation.setSafe("");
            }

            if (newData.has("actions")) {
                JSONArray actionsArray = newData.getJSONArray("actions");
                // The action list is replaced only when the reply holds a non-empty array; a
                // missing or empty array keeps the previous list.
                if (actionsArray != null && actionsArray.length() > 0) {
                    final ArrayList<LivenessAction> actionList = new ArrayList<>();
                    for (int index = 0; index < actionsArray.length(); index++) {
                        // Each element must be a JSON object, or the cast throws and the whole
                        // parse returns false. Keys missing from an element leave that
                        // LivenessAction field at its default.
                        JSONObject subObject = (JSONObject) actionsArray.get(index);
                        if (subObject != null) {
                            LivenessAction action = new LivenessAction();
                            if (subObject.has("action")) {
                                action.action = subObject.getString("action");
                            }
                            if (subObject.has("explain")) {
                                action.explain = subObject.getString("explain");
                            }
                            if (subObject.has("isUse")) {
                                action.isUse = subObject.getInt("isUse");
                            }
                            actionList.add(action);
                        }
                    }
                    global.myAtteInformation.setActions(actionList);
                }
            }

            // Reached even when no key matched, so an empty object counts as success.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** ************************关闭虚拟键盘************************************ */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down where HLViewUtil decides the focused view's keyboard should close,
        // the keyboard is hidden and both fields lose focus. Through the focus listener, this
        // brings their hints back. The event is always passed on to normal dispatch afterwards.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = getCurrentFocus();
                if (HLViewUtil.isShouldHideKeyboard(v, ev)) {
                    HLViewUtil.hideKeyboard(this, v.getWindowToken());
                    // 清除焦点并显示hint
                    HLViewUtil.clearEditTextFocus(nameEditText);
                    HLViewUtil.clearEditTextFocus(idsEditText);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void changeLoginButtonStatus(final boolean clickable) {
        // Posted to the main thread so callers on any thread, including the network callbacks, can
        // use it. false shows the in-progress text and blocks clicks; true restores the login text
        // and clickability.
        HLMainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loginButton.setText(clickable ? R.string.dl : R.string.logging_in);
                loginButton.setClickable(clickable);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The button is reset for every returned request before the code is checked.
        this.loginButton.setText(R.string.dl);
        this.loginButton.setClickable(true);
        switch (requestCode) {
            case 300: // 个人信息修改/完善
                // Re-reads sjh after the info screen returns, whatever its result code. If sjh is
                // now non-empty the user goes on to TabActivity; otherwise the login screen stays.
                if (global.myInformation.getsjh().length() != 0) {
                    Intent intent = new Intent(LoginActivity.this, TabActivity.class);
                    startActivity(intent);
                    // 进入主界面后，关闭登录界面
                    LoginActivity.this.finish();
                }
        }
    }

    /**
     * Returns the installed versionName, or the empty string when the app's own package cannot be
     * found.
     */
    private static String getVersionName(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
