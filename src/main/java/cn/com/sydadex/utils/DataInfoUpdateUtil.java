/*
 * Refreshes three parts of the Global singleton from the server: user details into myInformation,
 * authentication and liveness-action data into myAtteInformation, and modeling photo data, with
 * optional bitmaps, into mySetInformation. Each method issues one HLNetworkUtils request, parses
 * the body with org.json and writes fields straight into the shared Global objects before calling
 * OnUpdateResultCallback. On a network failure, onFailure runs first, and an invalid login status
 * then also sends the app back to the login screen through Constants.back2LoginActivity.
 */
package cn.com.sydadex.utils;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import cn.com.sydadex.detect.Global;
import cn.com.sydadex.model.LivenessAction;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkErrorCode;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataInfoUpdateUtil {
    /**
     * Fields missing from the response keep their previous values, unlike updateAuthInfo, which
     * clears absent string fields.
     */
    public static void updateUserInfo(final Activity activity,
                                      @Nullable final OnUpdateResultCallback callback) {
        HLNetworkUtils.getInstance().getUserInformation(new HLNetworkUtils.HLNetworkCallBack() {
            @Override
            public void success(String body) {
                try {
                    Global global = Global.getInstance();
                    // Parsing happens before any write, so a body that is not valid JSON changes
                    // nothing in Global and goes straight to the catch.
                    JSONObject json = new JSONObject(body);
                    // A body with an "error" key updates nothing and reports onFailure(null).
                    if (!json.has("error")) {

                        // Fields are written one at a time, so an exception part-way through
                        // leaves the earlier fields updated while the catch reports onFailure.
                        if (json.has("xm")) {
                            global.myInformation.setxm(json.getString("xm"));
                        }
                        if (json.has("sfzh")) {
                            global.myInformation.setsfzh(json.getString("sfzh"));
                        }
                        if (json.has("dwmc")) {
                            global.myInformation.setdwmc(json.getString("dwmc"));
                        }
                        if (json.has("sjh")) {
                            global.myInformation.setsjh(json.getString("sjh"));
                        }
                        if (json.has("dzyx")) {
                            global.myInformation.setdzyx(json.getString("dzyx"));
                        }
                        if (json.has("lxdz")) {
                            global.myInformation.setlxdz(json.getString("lxdz"));
                        }
                        if (json.has("yb")) {
                            global.myInformation.setyb(json.getString("yb"));
                        }
                        if (json.has("bzzplj")) {
                            global.myInformation.setbzzplj(json.getString("bzzplj"));
                        }
                        if (json.has("area")) {

                            global.myInformation.setarea(json.getString("area"));
                        }

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void failed(HLNetworkErrorCode errorCode,
                               @Nullable Exception exception) {
                // onFailure runs before the redirect below finishes every activity, so the
                // callback still sees its activity alive.
                if (callback != null) {
                    callback.onFailure(exception);
                }

                // Only an invalid login status triggers the redirect; other errors are reported
                // through onFailure alone.
                if (errorCode == HLNetworkErrorCode.LOGIN_STATUS_ILLEGAL) {
                    Constants.back2LoginActivity(activity);
                }
            }
        });
    }

    /**
     * There is no "error" key check here: any body that parses as a JSON object counts as success,
     * and absent string fields are reset to the empty string rather than kept.
     */
    public static void updateAuthInfo(final Activity activity,
                                      @Nullable final OnUpdateResultCallback callback) {
        HLNetworkUtils.getInstance().getDetectInformation(new HLNetworkUtils.HLNetworkCallBack() {
            @Override
            public void success(String body) {
                try {
                    JSONObject json = new JSONObject(body);

                    Global global = Global.getInstance();
                    Log.i("\u5efa\u6a21\u5ba1\u6838\u6d41\u7a0b  DataInfo", "" + body);
                    if (json.has("isrz") && json.getString("isrz") != null) {
                        global.myAtteInformation.setisrz(json.getString("isrz"));
                    } else {
                        global.myAtteInformation.setisrz("");
                    }
                    if (json.has("rzShzt") && json.getString("rzShzt") != null) {
                        global.myAtteInformation.setrzShzt(json.getString("rzShzt"));
                    } else {
                        global.myAtteInformation.setrzShzt("");
                    }
                    if (json.has("rzsj") && json.getString("rzsj") != null) {
                        global.myAtteInformation.setrzsj(json.getString("rzsj"));
                    } else {
                        global.myAtteInformation.setrzsj("");
                    }

                    // The two counters are stored only when present and not negative; a missing
                    // key or a value such as -1 leaves the previous count.
                    if(json.has("htjcxs") && json.getInt("htjcxs") >= 0)
                    {
                        global.myAtteInformation.sethtjcxs(json.getInt("htjcxs"));
                    }

                    if(json.has("sfcfrz") && json.getInt("sfcfrz") >= 0)
                    {
                        global.myAtteInformation.setSfcfrz(json.getInt("sfcfrz"));
                    }

                    // Presence alone decides here, and a present value is stored as given.
                    if(json.has("xgjmzp"))
                    {
                        global.myAtteInformation.setXgjmzp(json.getString("xgjmzp"));
                    }else{
                        global.myAtteInformation.setXgjmzp("");
                    }


                    if (json.has("number") && json.getString("number") != null) {
                        global.myAtteInformation.setNumber(json.getString("number"));
                    } else {
                        global.myAtteInformation.setNumber("");
                    }
                    if (json.has("time") && json.getString("time") != null) {
                        global.myAtteInformation.setTime(json.getString("time"));
                    } else {
                        global.myAtteInformation.setTime("");
                    }
                    if (json.has("safe") && json.getString("safe") != null) {
                        global.myAtteInformation.setSafe(json.getString("safe"));
                    } else {
                        global.myAtteInformation.setSafe("");
                    }
                    // The flag becomes true only for the exact string "true"; any other value
                    // gives false, and an absent key leaves the old flag.
                    if (json.has("checking") && json.getString("checking") != null) {
                        boolean b = json.getString("checking").equals("true");
                        global.myAtteInformation.setCheckingModelingPhoto(b);
                    }
                    // The action list is replaced only when a non-empty array arrives; an absent
                    // or empty array keeps the previous list.
                    if (json.has("actions")) {
                        JSONArray js = json.getJSONArray("actions");
                        if (js != null && js.length() > 0) {
                            ArrayList<LivenessAction> list = new ArrayList<>();
                            for (int i = 0; i < js.length(); i++) {
                                // Each entry must be a JSON object; any other element type makes
                                // the cast throw, and the catch reports onFailure without storing
                                // the list.
                                JSONObject j = (JSONObject) js.get(i);
                                if (j == null) {
                                    continue;
                                }
                                LivenessAction act = new LivenessAction();
                                // A missing key leaves that LivenessAction field at its default,
                                // and the entry is still added.
                                if (j.has("action")) {
                                    String action = j.getString("action");
                                    act.action = action;
                                }
                                if (j.has("explain")) {
                                    String explain = j.getString("explain");
                                    act.explain = explain;
                                }
                                if (j.has("isUse")) {
                                    int isUse = j.getInt("isUse");
                                    act.isUse = isUse;
                                }

                                list.add(act);
                            }
                            // The new list replaces the old one rather than being merged into it.
                            global.myAtteInformation.setActions(list);
                        }
                    }

                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void failed(HLNetworkErrorCode errorCode,
                               @Nullable Exception exception) {

                if (callback != null) {
                    callback.onFailure(exception);
                }

                if (errorCode == HLNetworkErrorCode.LOGIN_STATUS_ILLEGAL) {
                    Constants.back2LoginActivity(activity);
                }
            }
        });
    }


    /**
     * Flag ints are stored only when present, while the three photo paths are reset to empty when
     * absent. Bitmaps are then chosen from the values now held in Global, so a flag missing from
     * this response falls back to its earlier value.
     */
    public static void updateModelingInfo(final Activity activity,
                                          @Nullable final OnUpdateResultCallback callback) {
        HLNetworkUtils.getInstance().getTemplatePhotoInformation(new HLNetworkUtils.HLNetworkCallBack() {
            @Override
            public void success(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    Log.i("\u5efa\u6a21\u5ba1\u6838\u6d41\u7a0b  \u5f00\u59cb", "" + body);
                    Global global = Global.getInstance();

                    if (json.has("sfjm")) {
                        global.mySetInformation.setsfjm(json.getInt("sfjm"));
                    }

                    if (json.has("shzt")) {
                        global.mySetInformation.setshzt(json.getInt("shzt"));
                    }

                    if (json.has("status")) {
                        global.mySetInformation.setStatus(json.getInt("status"));
                    }

                    if (json.has("isjmzp")) {
                        global.mySetInformation.setisjmzp(json.getInt("isjmzp"));
                    }
                    if (json.has("issfzzm")) {
                        global.mySetInformation.setissfzzm(json.getInt("issfzzm"));
                    }
                    if (json.has("issfzfm")) {
                        global.mySetInformation.setissfzfm(json.getInt("issfzfm"));
                    }

                    if (json.has("jmzp")) {
                        global.mySetInformation.setjmzp(json.getString("jmzp"));
                    } else {
                        global.mySetInformation.setjmzp("");
                    }

                    if (json.has("sfzzm")) {
                        global.mySetInformation.setsfzzm(json.getString("sfzzm"));
                    } else {
                        global.mySetInformation.setsfzzm("");
                    }
                    if (json.has("sfzfm")) {
                        global.mySetInformation.setsfzfm(json.getString("sfzfm"));
                    } else {
                        global.mySetInformation.setsfzfm("");
                    }
                    // A bitmap is loaded only when sfjm is 1, that photo's own flag is 1 and its
                    // path is not blank; a photo that does not qualify keeps whatever bitmap it
                    // already had.
                    if (global.mySetInformation.getsfjm() == 1) {

                        if (global.mySetInformation.getisjmzp() == 1) {
                            String url = global.mySetInformation.getjmzp();
                            if (url != null && !url.trim().equals("")) {
                                // Backslashes become forward slashes before loading, so
                                // "img\a\1.jpg" turns into "img/a/1.jpg". The load runs inside the
                                // success handler, before onSuccess is called.
                                global.mySetInformation.setJmzpBitmap(ImageUtil.getUrlImgToBitmap(url.replace("\\", "/")));
                            }
                        }
                        if (global.mySetInformation.getissfzzm() == 1) {
                            String url = global.mySetInformation.getsfzzm();
                            if (url != null && !url.trim().equals("")) {
                                global.mySetInformation.setSfzzmBitmap(ImageUtil.getUrlImgToBitmap(url.replace("\\", "/")));
                            }
                        }
                        if (global.mySetInformation.getissfzfm() == 1) {
                            String url = global.mySetInformation.getsfzfm();
                            if (url != null && !url.trim().equals("")) {
                                global.mySetInformation.setSfzfmBitmap(ImageUtil.getUrlImgToBitmap(url.replace("\\", "/")));
                            }
                        }
                    }

                    // onSuccess sits inside the try, so an exception thrown by the callback itself
                    // is reported again through onFailure.
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void failed(HLNetworkErrorCode errorCode,
                               @Nullable Exception exception) {

                if (callback != null) {
                    callback.onFailure(exception);
                }

                if (errorCode == HLNetworkErrorCode.LOGIN_STATUS_ILLEGAL) {
                    Constants.back2LoginActivity(activity);
                }
            }
        });
    }


    public interface OnUpdateResultCallback {
        @WorkerThread
        void onSuccess();

        @WorkerThread
        void onFailure(@Nullable Exception exception);
    }
}
