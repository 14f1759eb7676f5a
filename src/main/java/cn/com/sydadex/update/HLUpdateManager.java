/*
 * Checks for a newer app build and installs it on request. checkVersion fetches an XML document,
 * reads versionCode, versionName and url from it, and compares the code with the installed one. A
 * higher code leads to showUpdateDialog on the main thread. Confirming starts downloadApk, which
 * saves the file into the app's external downloads folder and hands it to install, which opens the
 * system package installer through a FileProvider URI. The only state is the activity, used for
 * context, package info and the dialog.
 */
package cn.com.sydadex.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Xml;
import android.view.View;

import cn.com.sydadex.HLLivenessDetection.Tools.HLMainHandler;
import cn.com.sydadex.utils.Constants;
import cn.com.sydadex.utils.HttpUtil;
import cn.com.sydadex.view.YXXCommonDialog;

import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

/**
 * 版本更新：读取服务器的 version.xml，有新版本时提示下载并打开安装界面
 */
public class HLUpdateManager {

    /**
     * Fixed name, so each download overwrites the previous one.
     */
    private static final String APK_NAME = "update.apk";

    private final Activity mActivity;

    /**
     * The activity must outlive the requests, because the dialog is shown on it and it supplies
     * the package name and storage folder.
     */
    public HLUpdateManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param showLatestTip 已是最新版本时是否提示
     */
    public void checkVersion(final boolean showLatestTip) {
        HttpUtil.with(mActivity).get(new HttpGet(Constants.URL_UPDATE_VERSION), new HttpUtil.Callback<HttpResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Any exception here, such as a non-numeric versionCode or unreadable XML, is only
                // printed: no toast appears even when showLatestTip is true.
                try {
                    InputStream in = response.getEntity().getContent();
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "UTF-8");
                    // Stays 0 when the tag is absent, so no update is offered unless the installed
                    // code is below 0.
                    int versionCode = 0;
                    String versionName = "";
                    String url = "";
                    // Other tags are skipped, and a repeated tag keeps its last value.
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event == XmlPullParser.START_TAG) {
                            switch (parser.getName()) {
                                case "versionCode":
                                    versionCode = Integer.parseInt(parser.nextText().trim());
                                    break;
                                case "versionName":
                                    versionName = parser.nextText().trim();
                                    break;
                                case "url":
                                    url = parser.nextText().trim();
                                    break;
                            }
                        }
                    }
                    in.close();
                    PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                    // Example: server 12 against installed 11 offers the update; server 11 against
                    // installed 11 shows the up-to-date toast only if showLatestTip was set.
                    if (versionCode > info.versionCode) {
                        showUpdateDialog(versionName, url);
                    } else if (showLatestTip) {
                        ToastUtils.showShort("当前已是最新版本");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception t) {
                // With showLatestTip false a failed check stays silent, which suits a background
                // check at startup.
                if (showLatestTip) {
                    ToastUtils.showShort("检查更新失败");
                }
            }
        });
    }

    private void showUpdateDialog(final String versionName, final String url) {
        // The dialog must be built on the main thread, so the work is posted there whatever thread
        // delivered the reply.
        HLMainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog when the activity is already closing, since a dialog cannot be
                // shown on a window that is going away.
                if (mActivity.isFinishing()) {
                    return;
                }
                final YXXCommonDialog dialog = new YXXCommonDialog(mActivity);
                dialog.setTitle("发现新版本").setContentText("新版本 " + versionName + "，是否立即更新？")
                        .setLeftButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).setRightButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Dismissed before downloading, so the dialog cannot be tapped
                                // twice while the request runs.
                                downloadApk(url);
                            }
                        }).show();
            }
        });
    }

    private void downloadApk(String url) {
        ToastUtils.showShort("正在下载新版本...");
        HttpUtil.with(mActivity).get(new HttpGet(url), new HttpUtil.Callback<HttpResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(HttpResponse response) {
                try {
                    // App-specific external storage, so no storage permission is needed on recent
                    // Android versions.
                    File file = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
                    InputStream in = response.getEntity().getContent();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    // Only reached after both streams are closed, so the installer sees the
                    // complete file; an error from install is caught below and also shows the
                    // download failure toast.
                    install(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("下载失败");
                }
            }

            @Override
            public void onFailure(Exception t) {
                ToastUtils.showShort("下载失败");
            }
        });
    }

    private void install(File file) {
        // The authority must match a FileProvider declared for this package whose paths cover the
        // downloads folder; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivity(intent);
    }
}
