/*
 * Sends area and personal-information changes through HLNetworkUtils and reports the outcome on a
 * three-way ChangeInfoNetworkCallBack. Both request methods follow one path: a null argument fails
 * at once without a request, a success body is parsed by Gson into ChangeInfoNetworkResult, an
 * invalid login status goes to needLoginAgain, and any other failure goes to onFailure. Each
 * callback helper ignores a null callback.
 */
package cn.com.sydadex.utils;

import android.support.annotation.Nullable;

import cn.com.sydadex.model.AreaSelect.AreaSelectedInformation;
import cn.com.sydadex.model.ChangeInfoNetworkResult;
import cn.com.sydadex.model.ChangeInfoParam;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkErrorCode;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class ChangeInfoNetworkUtil {
    private static final ChangeInfoNetworkUtil ourInstance = new ChangeInfoNetworkUtil();

    public static ChangeInfoNetworkUtil getInstance() {
        return ourInstance;
    }

    /**
     * One Gson instance serves the parsing in both request flows.
     */
    private Gson mGson = new Gson();
    private ChangeInfoNetworkUtil() {
    }

    public void changeArea(AreaSelectedInformation area,
                           final ChangeInfoNetworkCallBack callBack) {
        // A null area fails immediately with a null exception and no request is sent.
        if (area == null) {
            doFailureCallBack(callBack, null);
            return;
        }
        HLNetworkUtils.getInstance().changeArea(area,
                new HLNetworkUtils.HLNetworkCallBack() {
                    @Override
                    public void success(String body) {
                        doResultCallBack(callBack, body);
                    }

                    @Override
                    public void failed(HLNetworkErrorCode errorCode,
                                       @Nullable Exception exception) {
                        // An invalid login status is reported only through needLoginAgain, never
                        // also through onFailure.
                        if (errorCode == HLNetworkErrorCode.LOGIN_STATUS_ILLEGAL) {
                            doNeedLoginAgainCallBack(callBack);
                            return;
                        }
                        doFailureCallBack(callBack, exception);
                    }
                });
    }

    /**
     * Same flow as changeArea, but the ChangeInfoParam goes through changeInformation.
     */
    public void changeInfo(ChangeInfoParam param,
                           final ChangeInfoNetworkCallBack callBack) {
        if (param == null) {
            doFailureCallBack(callBack, null);
            return;
        }
        HLNetworkUtils.getInstance().changeInformation(param,
                new HLNetworkUtils.HLNetworkCallBack() {
                    @Override
                    public void success(String body) {
                        doResultCallBack(callBack, body);
                    }

                    @Override
                    public void failed(HLNetworkErrorCode errorCode,
                                       @Nullable Exception exception) {
                        if (errorCode == HLNetworkErrorCode.LOGIN_STATUS_ILLEGAL) {
                            doNeedLoginAgainCallBack(callBack);
                            return;
                        }
                        doFailureCallBack(callBack, exception);
                    }

                });
    }

    /** A body that is not the expected JSON goes to onFailure with its parse error. */
    private void doResultCallBack(ChangeInfoNetworkCallBack callBack, String body) {
        ChangeInfoNetworkResult result;
        try {
            result = mGson.fromJson(body, ChangeInfoNetworkResult.class);
        } catch (JsonParseException e) {
            doFailureCallBack(callBack, e);
            return;
        }
        // Outside the try, so a JsonParseException thrown by the caller's onSuccess is not turned
        // into onFailure.
        doSuccessCallBack(callBack, result);
    }

    private void doSuccessCallBack(ChangeInfoNetworkCallBack callBack,
                                   ChangeInfoNetworkResult result) {
        if (callBack != null) {
            callBack.onSuccess(result);
        }
    }

    /**
     * Used only for LOGIN_STATUS_ILLEGAL, which callers handle by asking the user to log in again
     * rather than as an ordinary error.
     */
    private void doNeedLoginAgainCallBack(ChangeInfoNetworkCallBack callBack) {
        if (callBack != null) {
            callBack.needLoginAgain();
        }
    }

    private void doFailureCallBack(ChangeInfoNetworkCallBack callBack,
                                   Exception e) {
        if (callBack != null) {
            callBack.onFailure(e);
        }
    }

    /**
     * Each outcome maps to one of these methods. onFailure's exception may be null, both for a
     * null argument and when the network layer supplies none.
     */
    public interface ChangeInfoNetworkCallBack {
        void onSuccess(ChangeInfoNetworkResult result);
        void needLoginAgain();
        void onFailure(Exception exception);
    }
}
