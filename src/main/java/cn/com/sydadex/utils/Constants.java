/*
 * Holds the server base addresses and the endpoint URLs built from them, plus a helper that
 * returns the app to the login screen. The base addresses come from system properties with
 * built-in defaults and are read once when the class initialises, so every endpoint string is
 * fixed from then on and setting a property later changes nothing.
 */
package cn.com.sydadex.utils;

import android.content.Context;
import android.content.Intent;

import cn.com.sydadex.detect.LoginActivity;

import com.blankj.utilcode.util.ActivityUtils;

public class Constants {
    //外网服务器（系统属性 sydadex.url、sydadex.image.url 可指向其他服务器）
    public static final String URL = System.getProperty("sydadex.url", "http://203.0.113.1:27230/");
    public static final String ModelBuildingURL = System.getProperty("sydadex.image.url", "http://203.0.113.1:8735/hnrlsb/");

    /**
     * Each endpoint is the base URL followed by a relative path, which relies on the base ending
     * in a slash; an overriding property must keep that slash.
     */
    public static final String URL_IDENTIFY_POST= URL + "phone/identify-phone.html";
    public static final String URL_IDENTIFY_POST_NEW= URL + "phone/identify-phone-new.html";
    public static final String URL_IDENTIFY_POST_NEWV2= URL + "phone/identify-phone-newV2.html";

    public static final String URL_SIGNIN_POST= URL + "sign-in-phone.html";
    public static final String URL_REPORT_POST= URL + "phone/report-phone.html";
    /**
     * Same string as URL_IDENTIFY_POST; the modeling GET and POST constants likewise share one
     * path.
     */
    public static final String URL_IDENTIFY_GET= URL + "phone/identify-phone.html";
    public static final String URL_RZNDHISTROY_GET = URL + "phone/identifyRzndHistroy-phone.html";
    //建模模块
    public static final String URL_USER_INFO_INCLUDE_ID_GET= URL + "phone/yhinfo-phone.html";
    public static final String URL_MODELING_GET= URL + "phone/modeling-phone.html";
    public static final String URL_MODELING_POST= URL + "phone/modeling-phone.html";
    public static final String URL_PSWEDIT_PHONE= URL + "phone/pswEdit-phone.html";
    public static final String URL_SQFORGOTPWD_LIVENESSDETECT= URL + "phone/pswIdentify-phone.html";

    public final static String URL_CHANGE= URL + "phone/info-password-phone.html";
    public final static String URL_CHANGE_INFO= URL + "phone/info-phone.html";
    public final static String URL_YHINFO_PHONE= URL + "phone/getYhInfo-phone.html";
    public final static String URL_CHANGE_AREA= URL + "phone/modifyInfo-phone.html";
    public final static String URL_GET_AREA= URL + "phone/getAdministrativeArea-phone.html";
    public final static String URL_UPDATE_VERSION = URL + "resource/version.xml";

    //关闭所有界面，启动登录界面
    public static void back2LoginActivity(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            ActivityUtils.finishAllActivities(); //关闭所有应用的界面

            Intent intent = new Intent(appContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //开启登录界面
            appContext.startActivity(intent);
        }
    }
}
