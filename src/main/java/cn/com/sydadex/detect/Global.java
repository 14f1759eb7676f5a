/*
 * Serves as the application object, reachable anywhere through the static instance once onCreate
 * has run. It holds the logged-in user's personal, modelling and authentication records as public
 * fields, plus one pooled HttpClient shared by the app's requests. clearStatusCaches swaps all
 * three records for fresh empty ones before a new login.
 */
package cn.com.sydadex.detect;

import android.app.Application;

import cn.com.sydadex.model.MyAtteInformation;
import cn.com.sydadex.model.MyInformation;
import cn.com.sydadex.model.MySetInformation;

import com.blankj.utilcode.util.Utils;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 应用全局对象：保存登录用户的个人、建模和认证信息，以及共用的 HttpClient
 */
public class Global extends Application {

    /**
     * Null until the framework calls onCreate, so getInstance must not be used earlier.
     */
    public static Global instance;

    public MyInformation myInformation = new MyInformation();
    public MySetInformation mySetInformation = new MySetInformation();
    public MyAtteInformation myAtteInformation = new MyAtteInformation();
    public HttpClient httpclient;

    public static Global getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Initialises the utilcode library, which its ToastUtils and similar helpers need before
        // use.
        Utils.init(this);
        // 服务器地址均为 http；只注册 http，不加载与系统自带 org.apache.http 冲突的 SSL 类
        httpclient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
    }

    // 登录前清除上一次登录缓存的信息
    public void clearStatusCaches() {
        // New objects replace the old ones, so any reference taken before this call still sees the
        // previous user's data.
        myInformation = new MyInformation();
        mySetInformation = new MySetInformation();
        myAtteInformation = new MyAtteInformation();
    }
}
