/*
 * Covers how HLNetworkUtils handles replies when the session is missing. The first test drops the
 * server session while TabActivity and a FAQActivity are open, then triggers a profile refresh. It
 * checks that the app starts LoginActivity as a new task, shows a toast and finishes both screens.
 * The second test calls requests directly through call: before login and after a server reset they
 * fail with LOGIN_STATUS_ILLEGAL, and after logIn the replies come back as JSON strings.
 */
package cn.com.sydadex.utils.HLNetworkUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;
import cn.com.sydadex.detect.FAQActivity;
import cn.com.sydadex.detect.LoginActivity;
import cn.com.sydadex.detect.TabActivity;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** An expired session and the session check every reply goes through. */
public class HLNetworkUtilsTest extends AppTestBase {

    @Test
    public void expiredSessionClosesEveryScreenAndReturnsToLogin() {
        ActivityController<TabActivity> tabs =
                Robolectric.buildActivity(TabActivity.class, logIn("张测试", "410102199001010011")).setup();
        ActivityController<FAQActivity> faq = Robolectric.buildActivity(FAQActivity.class).setup();
        SERVER.reset(); // drops the session

        tabs.get().findViewById(R.id.ll_me).performClick(); // the profile tab refreshes from the server
        // The login screen is started from the application context, so the application's shadow is
        // watched. Android requires FLAG_ACTIVITY_NEW_TASK for such a start, which the next
        // assertions check.
        waitFor("the way back to login", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(tabs.get().isFinishing());
        // The FAQ screen made no request, so its finishing shows that every open screen is closed,
        // not only the caller.
        assertTrue(faq.get().isFinishing());
        faq.pause().stop().destroy();
        tabs.pause().stop().destroy();
    }

    /** A `login-status` reply goes to failed with LOGIN_STATUS_ILLEGAL, a normal one to success. */
    @Test
    public void sessionCheckSortsReplies() throws Exception {
        HLNetworkUtils net = HLNetworkUtils.getInstance();
        // Made before this test's logIn, the request yields the error code instead of a reply
        // string.
        assertEquals(HLNetworkErrorCode.LOGIN_STATUS_ILLEGAL, call(net::getUserInformation));

        // A successful call yields the raw reply, a JSON string that carries the name under "xm".
        Object signIn = call(cb -> net.logIn("张测试", "410102199001010011", "1.0", cb));
        assertEquals("张测试", new JSONObject((String) signIn).getString("xm"));
        Object person = call(net::getUserInformation);
        assertEquals("410102199001010011", new JSONObject((String) person).getString("sfzh"));

        // Dropping the session again makes a different request fail the same way.
        SERVER.reset();
        assertEquals(HLNetworkErrorCode.LOGIN_STATUS_ILLEGAL, call(net::getDetectInformation));
    }
}
