package cn.com.sydadex.utils;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import cn.com.sydadex.detect.Global;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Runs each request on a new thread using the shared client held by Global.
 */
public class HttpUtil {

    private final HttpClient httpClient;

    HttpUtil(HttpClient client) {
        httpClient = Utils.checkNotNull(client, "HttpClient == null");
    }

    public static HttpUtil with(Activity activity) {
        Utils.checkNotNull(activity, "Activity is null");
        Application global = activity.getApplication();
        // The activity's Application must be Global, otherwise there is no shared client to use.
        if (!(global instanceof Global))
            throw new IllegalStateException("Global not instance of Application");
        return with((Global) global);
    }

    public static HttpUtil with(Global global) {
        Utils.checkNotNull(global, "Global is null");
        return new HttpUtil(global.httpclient);
    }

    public void post(HttpPost post, Callback<HttpResponse> callback) {
        enqueue(post, callback);
    }

    public void get(HttpGet get, Callback<HttpResponse> callback) {
        enqueue(get, callback);
    }

    private void enqueue(final HttpUriRequest request, final Callback<HttpResponse> callback) {
        // callback 为空，请求依然执行
        if (callback != null)
            callback.onStart();
        // One raw thread per request, with no pool, limit or cancellation.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = httpClient.execute(request);
                    if (callback != null)
                        callback.onResponse(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onFailure(e);
                }
            }
        });
        thread.start();
    }

    public interface Callback<T> {
        /**
         * Invoked on the UI thread before the http request.
         */
        @UiThread
        void onStart();

        /**
         * Invoked after receipt of a response to this request.
         *
         * <p>This method is invoked on the thread that executed the request.</p>
         *
         * @param response The response from the server.
         */
        @WorkerThread
        void onResponse(T response);

        /**
         * Invoked when an I/O exception occurred while executing the request.
         *
         * <p>This method is invoked on the thread that executed the request.</p>
         *
         * @param t the error that occurred during the request.
         */
        @WorkerThread
        void onFailure(Exception t);
    }

}
