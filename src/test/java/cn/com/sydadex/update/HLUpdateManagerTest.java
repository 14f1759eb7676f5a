/*
 * Runs HLUpdateManager.checkVersion inside a FAQActivity against the server's version file, which
 * each case sets with SERVER.setVersion. The first test follows an offered update through the
 * dialog's right button to the installer intent and checks the downloaded file. The second gives
 * version codes above, equal to and below the app's own, and checks that only the higher one
 * brings a dialog while the others give a toast. Both tests wait for the dialog or toast because
 * the check replies later.
 */
package cn.com.sydadex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;
import cn.com.sydadex.detect.FAQActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check against the stand-in's version.xml (the app is version code 1). */
public class HLUpdateManagerTest extends AppTestBase {

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        SERVER.setVersion(2, "1.1");
        ActivityController<FAQActivity> controller = Robolectric.buildActivity(FAQActivity.class).setup();
        FAQActivity activity = controller.get();

        new HLUpdateManager(activity).checkVersion(false);
        waitFor("the offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(contentText(dialog).contains("1.1"));

        dialog.findViewById(R.id.common_dialog_right_button).performClick();
        assertFalse(dialog.isShowing());
        // The download starts only after the dialog is confirmed, so the installer intent is
        // awaited, not expected at once.
        waitFor("the installer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        // The package is handed over as a content Uri of the app's file provider; its last path
        // segment names the file in the app's external Downloads directory.
        assertEquals("cn.com.sydadex.fileprovider", apk.getAuthority());
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apk.getLastPathSegment());
        try (InputStream in = new FileInputStream(file)) {
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            // "PK" is the zip signature, which an APK starts with because it is a zip archive.
            assertEquals("PK", new String(head, "US-ASCII"));
        }
        controller.pause().stop().destroy();
    }

    /** The version comparison: only a newer code is offered; the same or an older one is "current". */
    @Test
    public void onlyANewerVersionIsOffered() {
        ActivityController<FAQActivity> controller = Robolectric.buildActivity(FAQActivity.class).setup();
        // Each row is {server code, 1 if offered}; against app code 1, code 2 is offered while 1
        // and 0 are reported as current.
        int[][] cases = {{2, 1}, {1, 0}, {0, 0}}; // server version code, whether it is offered
        for (int[] c : cases) {
            // Resetting both makes the latest dialog and the latest toast belong to this case
            // only.
            ShadowDialog.reset();
            ShadowToast.reset();
            SERVER.setVersion(c[0], "v" + c[0]);
            // one check a case: its reply either offers the version or tips that it is current
            new HLUpdateManager(controller.get()).checkVersion(true);
            // Either outcome ends the wait, so a wrong outcome fails the assertions below instead
            // of timing out.
            waitFor("the reply for " + c[0],
                    () -> ShadowDialog.getLatestDialog() != null || ShadowToast.getTextOfLatestToast() != null);
            if (c[1] == 1) {
                assertNotNull("offered for " + c[0], ShadowDialog.getLatestDialog());
                assertNull(ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
                assertNull("nothing offered for " + c[0], ShadowDialog.getLatestDialog());
            }
        }
        controller.pause().stop().destroy();
    }

    private static String contentText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textview_commondialog)).getText().toString();
    }

}
