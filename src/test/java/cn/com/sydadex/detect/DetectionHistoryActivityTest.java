/*
 * Checks the detection history screen. With a login, its list fills from the server's reply with
 * one numbered row per recorded year, shown in year order whatever order the reply used. Without a
 * login, the screen toasts the expired session, starts LoginActivity, finishes itself and leaves
 * the list empty. Each test builds its own controller and destroys it at the end.
 */
package cn.com.sydadex.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DetectionHistoryActivityTest extends AppTestBase {

    @Test
    public void listsTheRecordedChecksSortedByYearAndNumbered() {
        // The login gives the history request a session.
        logIn("张测试", "410102199001010011");
        ActivityController<DetectionHistoryActivity> controller =
                Robolectric.buildActivity(DetectionHistoryActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listView);

        // The stand-in sends 2025 before 2024; the screen shows them in RzndHistoryDTO's order.
        waitFor("the history list", () -> list.getAdapter().getCount() == 2);
        // The numbering starts at 1 and follows the sorted order, not the reply's order.
        assertEquals("1 2024 认证通过", row(list, 0));
        assertEquals("2 2025 认证通过", row(list, 1));
        controller.pause().stop().destroy();
    }

    @Test
    public void anExpiredSessionReturnsToLogin() {
        // No logIn here, so the request carries no session.
        ActivityController<DetectionHistoryActivity> controller =
                Robolectric.buildActivity(DetectionHistoryActivity.class).setup();
        DetectionHistoryActivity activity = controller.get();

        // peek leaves the start queued, so it can still be taken and checked below.
        waitFor("the way back to login", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        controller.pause().stop().destroy();
    }

    /**
     * Builds the row through the adapter with no recycled view and joins its number, time and
     * result texts with single spaces, the form the assertions expect.
     */
    private static String row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        View v = adapter.getView(position, null, list);
        return ((TextView) v.findViewById(R.id.number)).getText() + " " + ((TextView) v.findViewById(R.id.time)).getText()
                + " " + ((TextView) v.findViewById(R.id.result)).getText();
    }
}
