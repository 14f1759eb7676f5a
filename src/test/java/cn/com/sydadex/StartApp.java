package cn.com.sydadex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.sydadex.detect.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start example of the README (left out of the plain test run): Robolectric is the host. It
 * opens LoginActivity from the manifest against the backend stand-in and prints the screen; given
 * -Dlogin.name and -Dlogin.ids it logs in and prints the screen that follows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        // The login screen is printed on every run, even when no login properties are given.
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print(screen);
        String name = System.getProperty("login.name");
        String ids = System.getProperty("login.ids");
        // Both properties are needed. With only one of them, the run stops after the login screen.
        if (name == null || ids == null) {
            return;
        }
        Intent next = logIn(name, ids);
        // The intent from logIn is passed on with its class, so the next screen gets its extras.
        screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        idleFor(2500);
        print(screen);
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            // This needs an explicit intent: for an implicit one getComponent() is null and this
            // line throws.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with text are printed. Each level of nesting adds two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
