/*
 * Static helpers for screen size, dp conversion, toasts, the soft keyboard and hiding the system
 * bars. Toasts always go through HLMainHandler, so any thread can request them, and the overloads
 * without a context use the Global instance. Hiding the virtual keys installs a listener that
 * reapplies the immersive flags whenever system UI visibility changes.
 */
package cn.com.sydadex.HLLivenessDetection.Tools;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.sydadex.detect.Global;

public class HLViewUtil {

    /**
     * On API 17+ getRealSize includes system decoration such as the navigation bar; older versions
     * fall back to getSize, which excludes it.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    /**
     * Same lookup as getScreenWidth, returning the vertical extent.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 54 dp at density 2.75 gives
        // 148.5 + 0.5 = 149 px.
        return (int) (dp * density + 0.5f);
    }

    public static void showToast(final Context context, final String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Uses the Global instance, so it works without a caller's context.
     */
    public static void showShortToast(String message) {
        show(Global.getInstance(), message, Toast.LENGTH_SHORT);
    }

    /**
     * Unlike the Context overload with the same name, this one shows a long toast.
     */
    public static void showToast(String message) {
        show(Global.getInstance(), message, Toast.LENGTH_LONG);
    }

    /**
     * Posts to the main thread, since a Toast needs a thread with a looper, and builds it from the
     * given context's application context.
     */
    private static void show(final Context context, final String message, final int duration) {
        HLMainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, duration).show();
            }
        });
    }

    // 点击位置在当前输入框之外时需要隐藏键盘
    public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Only EditText views qualify. The tap's raw screen coordinates are tested against the
        // view's visible rectangle on screen, so a tap outside it returns true.
        if (v instanceof EditText) {
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            return !rect.contains((int) event.getRawX(), (int) event.getRawY());
        }
        return false;
    }

    public static void hideKeyboard(Context context, IBinder token) {
        // A null window token means there is no window to hide the keyboard from, so the call is
        // skipped.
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

    /**
     * Sets low profile first, then registers a listener so every later visibility change, such as
     * the bars reappearing, reapplies the full hiding flags.
     */
    public static void hideVirtualKey(final Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.setAttributes(params);

        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setHideVirtualKey(window);
            }
        });
    }

    /**
     * Combines layout flags that let content extend under the bars with flags that hide the
     * navigation and status bars.
     */
    private static void setHideVirtualKey(Window window) {
        int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Sticky immersive mode keeps the bars hidden after a swipe reveals them briefly. It
        // exists only from KitKat on, so older versions just dim the bars with low profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }
}
