/*
 * Opens the login screen and taps login with the fields left empty. The version label ends in
 * (v1.0), the tip asks for a name, no screen starts and the server records no session.
 */
package cn.com.sydadex.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void opensWithVersionAndRefusesAnEmptyName() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.text_view_company)).getText().toString().endsWith("(v1.0)"));

        activity.findViewById(R.id.loginbtn).performClick();

        assertEquals("注：请输入姓名", ((TextView) activity.findViewById(R.id.logintiptext)).getText().toString());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // A session count of zero shows the empty name is refused before any request is sent.
        assertEquals(0, SERVER.sessionCount());
    }
}
