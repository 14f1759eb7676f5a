/*
 * Sends the app's form POSTs and GETs through one shared OkHttp client and reduces every reply to
 * either a raw string or one of three error codes. Each public request method builds its form map
 * and URL, then hands off to postRequest or getRequest, which enqueue the call asynchronously with
 * a callback from createOKHttpCallBack. That callback checks the body and its login marker, then
 * routes to success or failed; failed may also log and toast before notifying the caller. Cookies
 * from every reply are merged into one in-memory list that goes out with every later request,
 * which carries the session across calls.
 */
package cn.com.sydadex.utils.HLNetworkUtils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.com.sydadex.model.AreaSelect.AreaSelectedInformation;
import cn.com.sydadex.model.ChangeInfoParam;
import cn.com.sydadex.utils.Constants;

import com.blankj.utilcode.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HLNetworkUtils {

    /**
     * Created eagerly when the class loads, so the client and cookie list below exist once for the
     * whole process.
     */
    private static final HLNetworkUtils ourInstance = new HLNetworkUtils();
    public static HLNetworkUtils getInstance() {
        return ourInstance;
    }
    private HLNetworkUtils() { }

    private OkHttpClient mOkHttpClient;                 // 网络访问框架
    private List<Cookie> mCookies = new ArrayList<>();  // 缓存的cookie
    /**
     * When true, failed logs and shows a toast before calling back; the field is shared, so
     * changing it affects every later failure of every request.
     */
    public boolean showFailedToast = true;              // 是否显示错误Toast

    {

        // Runs as part of the private constructor, so the single client is built with its timeouts
        // and cookie jar exactly once.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)   // 设置连接超时
                .writeTimeout(30, TimeUnit.SECONDS)     // 设置写入超时
                .readTimeout(30, TimeUnit.SECONDS)      // 设置读取超时
                .cookieJar(new CookieJar() {
                    @Override
                    public synchronized void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> list) {
                        // A reply's cookies replace those of the same name; the others, such as the
                        // session cookie, stay.
                        Map<String, Cookie> cookies = new LinkedHashMap<>();
                        // Old cookies go in first and reply cookies overwrite them by name; the
                        // LinkedHashMap keeps a replaced cookie at its old position and appends
                        // new names, e.g. old [A, S] plus reply [A', B] gives [A', S, B].
                        for (Cookie cookie : mCookies) cookies.put(cookie.name(), cookie);
                        for (Cookie cookie : list) cookies.put(cookie.name(), cookie);
                        // A new list is assigned instead of changing the old one, so a list
                        // already returned by loadForRequest is never modified while OkHttp reads
                        // it.
                        mCookies = new ArrayList<>(cookies.values());
                    }
                    @NonNull
                    @Override
                    public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
                        // Returns the whole cached list for every URL.
                        return mCookies;
                    }
                })
                .build();
    }

    // 登录
    public void logIn(String name, String ids, String appVersion, HLNetworkCallBack cb) {
        // Null name or ids become empty strings; appVersion is left as is, but postRequest also
        // sends a null value as an empty string.
        if (name == null)
            name = "";
        if (ids == null)
            ids = "";

        Map<String, String> para = new HashMap<>();
        para.put("name", name);
        para.put("ids", ids);
        para.put("appversion", appVersion);

        String url = Constants.URL_SIGNIN_POST;
        postRequest(para, url, cb);
    }

    // 获取用户信息
    public void getUserInformation(HLNetworkCallBack cb) {
        String url = Constants.URL_USER_INFO_INCLUDE_ID_GET;
        getRequest(url, cb);
    }

    // 获取认证信息
    public void getDetectInformation(HLNetworkCallBack cb) {
        String url = Constants.URL_IDENTIFY_GET;
        getRequest(url, cb);
    }

    // 获取人像建模信息
    public void getTemplatePhotoInformation(HLNetworkCallBack cb) {
        String url = Constants.URL_MODELING_GET;
        getRequest(url, cb);
    }

    // 上传人像建模相关信息
    public void uploadTemplatePhoto(String photo, String front, String back, HLNetworkCallBack cb) {
        Map<String, String> para = new HashMap<>();
        para.put("photo", photo);
        para.put("sfzzm", front);
        para.put("sfzfm", back);

        String url = Constants.URL_MODELING_POST;
        postRequest(para, url, cb);
    }

    // 获取地区信息
    public void getArea(String flag, String code, HLNetworkCallBack cb) {
        if (flag == null)
            flag = "";
        if (code == null)
            code = "";

        Map<String, String> para = new HashMap<>();
        para.put("dataflag", flag);
        para.put("code", code);

        String url = Constants.URL_GET_AREA;
        postRequest(para, url, cb);
    }

    // 修改所属地
    public void changeArea(AreaSelectedInformation information, HLNetworkCallBack cb) {
        Map<String, String> para = new HashMap<>();
        // information must not be null; a null code inside it is sent as an empty form value.
        para.put("citycode", information.cityCode);
        para.put("countycode", information.countyCode);
        para.put("towncode", information.townCode);
        para.put("communitycode", information.communityCode);

        String url = Constants.URL_CHANGE_AREA;
        postRequest(para, url, cb);
    }

    // 修改个人信息
    public void changeInformation(ChangeInfoParam information, HLNetworkCallBack cb) {
        Map<String, String> para = new HashMap<>();
        para.put("sjh", information.phoneNum);
        para.put("dzyx", information.email);
        para.put("lxdz", information.address);
        para.put("yb", information.zipCode);

        String url = Constants.URL_CHANGE_INFO;
        postRequest(para, url, cb);
    }

    // 活体认证
    public void livenessDetect(String images, HLNetworkCallBack cb) {
        Map<String, String> para = new HashMap<>();
        para.put("images", images);

        String url = Constants.URL_IDENTIFY_POST_NEWV2;
        postRequest(para, url, cb);
    }

    // 认证申诉
    public void appeal(HLNetworkCallBack cb) {
        Map<String, String> para = new HashMap<>();
        para.put("pass", "2");

        String url = Constants.URL_IDENTIFY_POST;
        postRequest(para, url, cb);
    }

    // 历史认证信息
    public void getDetectHistory(HLNetworkCallBack cb) {
        String url = Constants.URL_RZNDHISTROY_GET;
        getRequest(url, cb);
    }

    // 举报
    public void report(String type, String desc, String people, String pid, HLNetworkCallBack cb) {
        Map<String, String> para = new HashMap<>();
        para.put("tsjblxid", type);
        para.put("jbnr", desc);
        para.put("bjbrxm", people);
        para.put("bjbrsfzh", pid);

        String url = Constants.URL_REPORT_POST;
        postRequest(para, url, cb);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void postRequest(Map<String, String> para, String url, HLNetworkCallBack cb){
        // A null map sends an empty form and a null value is sent as an empty string; HashMap
        // iteration decides the field order, so that order is not fixed.
        FormBody.Builder builder = new FormBody.Builder();

        if (para != null) {
            for (String key : para.keySet()) {
                String value = para.get(key);
                if (value == null) {
                    value = "";
                }
                builder.add(key, value);
            }
        }

        FormBody body = builder.build();
        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, not on the
        // caller's thread.
        mOkHttpClient.newCall(request).enqueue(createOKHttpCallBack(cb));
    }

    /**
     * Sends a body-less GET and reports through the same callback path as postRequest.
     */
    private void getRequest(String url, HLNetworkCallBack cb) {
        Request request = new Request.Builder().url(url).get().build();
        mOkHttpClient.newCall(request).enqueue(createOKHttpCallBack(cb));
    }

    /**
     * A body counts as valid only if it parses as a JSON object without a "login-status" key;
     * null, non-object text such as a JSON array, and any parse error all count as an invalid
     * login.
     */
    private boolean isLoginStatusLegal(String result) {
        if (result == null) {
            return false;
        }
        else {
            try {
                JSONObject jsonResult = new JSONObject(result);
                if (jsonResult.has("login-status")) {
                    return false;
                }
                else {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Maps every outcome to exactly one success or failed call: a transport or body-read error
     * gives CONNECT_FAILED, a missing or empty body gives SERVER_DATA_ERROR, and a body failing
     * isLoginStatusLegal gives LOGIN_STATUS_ILLEGAL. Only the body decides the outcome; the HTTP
     * status code is not looked at.
     */
    private Callback createOKHttpCallBack(final HLNetworkCallBack cb) {
        return new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                failed(cb, HLNetworkErrorCode.CONNECT_FAILED, e);
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                ResponseBody body = response.body();
                if (body == null) {
                    failed(cb, HLNetworkErrorCode.SERVER_DATA_ERROR, null);
                    return;
                }

                String responseBody;
                try {
                    // string() reads the whole body and closes it, so the body is read only this
                    // once.
                    responseBody = body.string();
                } catch (IOException e) {
                    failed(cb, HLNetworkErrorCode.CONNECT_FAILED, e);
                    return;
                }
                if (responseBody.length() == 0) {
                    failed(cb, HLNetworkErrorCode.SERVER_DATA_ERROR, null);
                    return;
                }

                // Only the raw text is passed on; callers parse the JSON themselves.
                if (isLoginStatusLegal(responseBody)) {
                    success(cb, responseBody);
                }
                else {
                    failed(cb, HLNetworkErrorCode.LOGIN_STATUS_ILLEGAL, null);
                }
            }
        };
    }

    /**
     * A null cb drops the result silently.
     */
    private void success(HLNetworkCallBack cb, String result) {
        if (cb != null) {
            cb.success(result);
        }
    }

    /**
     * Reached only from the OkHttp callback; the log and toast come before the caller's failed, so
     * they happen even when cb is null.
     */
    private void failed(HLNetworkCallBack cb, HLNetworkErrorCode code, Exception e) {

        if (showFailedToast) {
            Log.i("新街口服务器返回数据有误", "  " + code);
            showFailedToast(code);
        }

        if (cb != null) {
            cb.failed(code, e);
        }
    }

    private void showFailedToast(HLNetworkErrorCode code) {
        switch (code) {

            case CONNECT_FAILED:          // 访问服务器失败
                ToastUtils.showShort("连接服务器失败");
                break;

            case SERVER_DATA_ERROR:       // 服务器返回数据有误
                ToastUtils.showShort("服务器返回数据有误");
                break;

            case LOGIN_STATUS_ILLEGAL:    // 登录状态失效
                ToastUtils.showShort("登录失效，请重新登录");
                break;

            default:
                break;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public interface HLNetworkCallBack {

        /**
         * Receives the raw body text, already checked to be a JSON object without a login-status
         * key.
         */
        void success(String result);

        /**
         * reason is the IOException for CONNECT_FAILED and null for the other two codes.
         */
        void failed(HLNetworkErrorCode errorCode,@Nullable Exception reason);
    }

}
