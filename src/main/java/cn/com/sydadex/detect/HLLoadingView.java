/*
 * Wraps a non-cancelable dialog that holds a spinning ProgressWheel behind show and hide calls.
 * The constructor builds both only for a non-null context; otherwise they stay null and both calls
 * do nothing. Each call checks the current showing state first, so a repeated show or hide is
 * ignored.
 */
package cn.com.sydadex.detect;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.CheckResult;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.sydadex.R;

import com.pnikosis.materialishprogress.ProgressWheel;

public class HLLoadingView {

    private Dialog myDialog;
    private ProgressWheel myProgressWheel;

    public HLLoadingView(Context context) {
        if (context != null) {
            myDialog = new Dialog(context, R.style.ProgressDialogTheme);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            myProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
            myDialog.setContentView(view);
            // The back key and outside touches cannot close it; only hideLoading dismisses it.
            myDialog.setCancelable(false);
        }
    }

    @CheckResult
    private boolean isShowing() {
        // A dialog that was never built counts as not showing.
        return myDialog != null ? myDialog.isShowing() : false;
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        if (!isShowing() && myProgressWheel != null && myDialog != null) {
            myProgressWheel.spin();
            myDialog.show();
        }
    }

    /**
     * 关闭加载框
     */
    public void hideLoading() {
        if (isShowing() && myProgressWheel != null && myDialog != null) {
            myProgressWheel.stopSpinning();
            myDialog.dismiss();
        }
    }
}
