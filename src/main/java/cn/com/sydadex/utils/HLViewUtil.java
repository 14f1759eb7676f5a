package cn.com.sydadex.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.sydadex.HLLivenessDetection.Tools.HLMainHandler;
import cn.com.sydadex.detect.Global;

public class HLViewUtil {

    // 点击位置在当前输入框之外时需要隐藏键盘
    public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v instanceof EditText) {
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            return !rect.contains((int) event.getRawX(), (int) event.getRawY());
        }
        return false;
    }

    public static void hideKeyboard(Context context, IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void clearEditTextFocus(EditText editText) {
        if (editText != null) {
            editText.clearFocus();
        }
    }

    public static void showShortToast(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showToast(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    // 任意线程均可调用，Toast 在主线程显示
    private static void show(final String message, final int duration) {
        HLMainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Global.getInstance(), message, duration).show();
            }
        });
    }
}
