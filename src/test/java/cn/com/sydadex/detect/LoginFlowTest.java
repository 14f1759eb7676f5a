/*
 * Covers LoginActivity's start and its three login outcomes. On start it refills the last saved
 * name and id and, when the storage permissions are held, checks for updates, showing an offer
 * dialog when the server has a newer version. Without them it requests them with code 124 and
 * checks once they are granted. A modeled person gets photos into Global and TabActivity. A person
 * without a phone goes to ChangeInfoActivity for result 300 first. A wrong pair toasts the
 * server's error and stores nothing.
 */
package cn.com.sydadex.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start screen and the three ways a login goes. */
public class LoginFlowTest extends AppTestBase {

    /**
     * The three permissions the start screen asks for; the test denies and grants them together.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES};

    @Test
    public void startRestoresTheLastLoginAsksForStorageAndChecksForUpdates() {
        // Logging in first leaves the saved name and id that the next start restores.
        logIn("张测试", "410102199001010011");
        // The server now reports version 1.1 with code 2, newer than the app's v1.0, so the start
        // offers an update.
        SERVER.setVersion(2, "1.1");

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        assertEquals("张测试", text(activity, R.id.nameEdittext));
        assertEquals("410102199001010011", text(activity, R.id.idsEdittext));
        // With no previous dialog, any showing dialog counts as the offer.
        Dialog offer = waitForDialog(null);
        assertSame(activity, owner(offer));
        offer.dismiss();
        controller.pause().stop().destroy();

        // Without the storage permissions they are asked for, and the check runs once granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(124, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(STORAGE)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        int[] granted = new int[STORAGE.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric only records the request, so the grant is delivered by calling the callback
        // directly with the same code.
        controller.get().onRequestPermissionsResult(124, STORAGE, granted);
        // Passing the first offer makes the wait need a new dialog, so the dismissed one can't
        // satisfy it.
        assertSame(controller.get(), owner(waitForDialog(offer)));
        controller.pause().stop().destroy();
    }

    @Test
    public void modeledPersonGetsPhotosAndOpensTheDetectTab() {
        Intent next = logIn("张测试", "410102199001010011");

        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        // Both photos are decoded into Global during login, before the tab opens.
        assertNotNull("modeling photo fetched from the image root", Global.getInstance().mySetInformation.getJmzpBitmap());
        assertNotNull(Global.getInstance().mySetInformation.getSfzzmBitmap());
        ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class, next).setup();
        waitFor("the detect tab's tip", () -> "请点击开始认证按钮进行认证。".equals(text(tabs.get(), R.id.attetiptext)));
        tabs.pause().stop().destroy();
    }

    @Test
    public void personWithoutPhoneCompletesInfoFirst() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // This person has no phone number, so login sends them to complete their info.
        Intent next = tapLogin(login.get(), "王测试", "41010219850505003X");
        assertEquals(ChangeInfoActivity.class.getName(), next.getComponent().getClassName());
        // The info screen is started for result with code 300, the code the login screen waits on.
        assertEquals(300, shadowOf(login.get()).getNextStartedActivityForResult().requestCode);

        ActivityController<ChangeInfoActivity> change = Robolectric.buildActivity(ChangeInfoActivity.class, next).setup();
        ((EditText) change.get().findViewById(R.id.edit_text_change_info_phone)).setText("13900000003");
        change.get().findViewById(R.id.button_change_info_commit).performClick();
        // The commit's request runs asynchronously, so the result code is polled.
        waitFor("result 300", () -> shadowOf(change.get()).getResultCode() == 300);
        assertEquals("13900000003", Global.getInstance().myInformation.getsjh());

        // Handing the result back makes the login screen start the tabs and finish itself.
        shadowOf(login.get()).receiveResult(next, 300, shadowOf(change.get()).getResultIntent());
        Intent tabs = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), tabs.getComponent().getClassName());
        assertTrue(login.get().isFinishing());
        change.pause().stop().destroy();
        login.pause().stop().destroy();
    }

    /** The `error` vs person rule: an error reply keeps nothing, and the button is usable again. */
    @Test
    public void wrongPairToastsTheServerErrorAndTheButtonWorksAgain() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        // A name paired with an id that belongs to someone else.
        setText(activity, "张测试", "410102199202020022");
        activity.findViewById(R.id.loginbtn).performClick();

        waitFor("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("姓名或证件号码不正确，请核对后重新登录", ShadowToast.getTextOfLatestToast());
        // The button's text returns to R.string.dl once the reply is handled, which is when it is
        // usable again.
        waitFor("the button back", () -> activity.getString(R.string.dl).equals(text(activity, R.id.loginbtn)));
        assertTrue(activity.findViewById(R.id.loginbtn).isClickable());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // Neither the global info nor the saved preferences keep the rejected name.
        assertEquals("", Global.getInstance().myInformation.getxm());
        assertEquals("", activity.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("LoginName", ""));

        // The same screen is reused, proving the failed attempt left it able to log in.
        Intent next = tapLogin(activity, "张测试", "410102199001010011");
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("张测试", activity.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("LoginName", ""));
        controller.pause().stop().destroy();
    }

    /**
     * Fills both fields, taps login and polls until a start is queued. It returns that start with
     * peek, so callers can still take it.
     */
    private static Intent tapLogin(LoginActivity activity, String name, String ids) {
        setText(activity, name, ids);
        activity.findViewById(R.id.loginbtn).performClick();
        waitFor("the screen after login", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).peekNextStartedActivity();
    }

    private static void setText(LoginActivity activity, String name, String ids) {
        ((EditText) activity.findViewById(R.id.nameEdittext)).setText(name);
        ((EditText) activity.findViewById(R.id.idsEdittext)).setText(ids);
    }

    private static Dialog waitForDialog(Dialog previous) {
        // Polls until the latest dialog is showing and differs from the previous one.
        waitFor("the update offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The activity the dialog was built on (its context wraps it in the dialog theme). */
    private static Context owner(Dialog dialog) {
        return ((ContextWrapper) dialog.getContext()).getBaseContext();
    }

    /**
     * Reads a TextView's text by id as a String.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
