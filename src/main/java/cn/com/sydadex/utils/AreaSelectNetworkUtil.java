/*
 * Fetches one level of administrative areas through HLNetworkUtils, parses the JSON body with Gson
 * into an AreaSelectResult and hands it to the caller's AreaSelectNetworkCallBack. The areaType
 * code chooses which item class Gson fills, so one request path serves four levels. A network
 * failure, a parse error and an unknown type code all end in onFailure, and a null callback drops
 * the result.
 */
package cn.com.sydadex.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.sydadex.model.AreaSelect.Network.AreaSelectResult;
import cn.com.sydadex.model.AreaSelect.Network.AreaSelectResultCity;
import cn.com.sydadex.model.AreaSelect.Network.AreaSelectResultCommunity;
import cn.com.sydadex.model.AreaSelect.Network.AreaSelectResultCounty;
import cn.com.sydadex.model.AreaSelect.Network.AreaSelectResultTown;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkErrorCode;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AreaSelectNetworkUtil {
    private static final AreaSelectNetworkUtil ourInstance = new AreaSelectNetworkUtil();

    public static AreaSelectNetworkUtil getInstance() {
        return ourInstance;
    }

    private Gson mGson = new Gson();
    private AreaSelectNetworkUtil() {
    }

    /**
     * areaType is matched by exact string content, so "01" or " 1" fall through to the failure
     * branch, but only after the request has been sent.
     */
    public void getArea(@NonNull final String areaType, String areaCode,
                        final AreaSelectNetworkCallBack callBack) {
        HLNetworkUtils.getInstance().getArea(areaType, areaCode, new HLNetworkUtils.HLNetworkCallBack() {
            @Override
            public void success(String body) {
                Type type = null;
                // 1: 市, 2: 县, 3: 镇, 4: 社区
                switch(areaType) {
                    case "1":
                        type = new TypeToken<AreaSelectResult<AreaSelectResultCity>>() {}.getType();
                        break;
                    case "2":
                        type = new TypeToken<AreaSelectResult<AreaSelectResultCounty>>() {}.getType();
                        break;
                    case "3":
                        type = new TypeToken<AreaSelectResult<AreaSelectResultTown>>() {}.getType();
                        break;
                    case "4":
                        type = new TypeToken<AreaSelectResult<AreaSelectResultCommunity>>() {}.getType();
                        break;
                }

                if (type != null) {
                    AreaSelectResult result;
                    try {
                        // The anonymous TypeToken subclasses keep the generic argument at runtime,
                        // so for areaType "2" Gson fills AreaSelectResult with
                        // AreaSelectResultCounty items.
                        result = mGson.fromJson(body, type);
                    } catch (JsonParseException e) {
                        doFailureCallBack(callBack, e);
                        return;
                    }
                    // Kept outside the try, so a JsonParseException thrown by the caller's
                    // onSuccess is not reported a second time as onFailure.
                    doSuccessCallBack(callBack, result);
                } else {
                    doFailureCallBack(callBack, null);
                }
            }

            @Override
            public void failed(HLNetworkErrorCode errorCode, @Nullable Exception exception) {
                // The error code is dropped; callers see only the exception, which may be null.
                doFailureCallBack(callBack, exception);
            }
        });
    }

    private void doSuccessCallBack(AreaSelectNetworkCallBack callBack,
                                           AreaSelectResult result) {
        if (callBack != null) {
            callBack.onSuccess(result);
        }
    }

    private void doFailureCallBack(AreaSelectNetworkCallBack callBack,
                                           Exception e) {
        if (callBack != null) {
            callBack.onFailure(e);
        }
    }

    /**
     * onSuccess receives the raw AreaSelectResult; the caller must treat its items as the class
     * that matches the areaType it asked for.
     */
    public interface AreaSelectNetworkCallBack {
        void onSuccess(AreaSelectResult results);
        void onFailure(Exception e);
    }

}
