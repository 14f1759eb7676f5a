/*
 * Checks that TabActivity's four-page ViewPager and its tab labels stay in step. A tap on a tab, a
 * direct page change and an EventBus HLMessageEvent with scrollToModelingView set each move the
 * page. assertHighlighted then confirms that only the label of the current page is skyblue. The
 * test waits for the modeling tab's refresh before tearing the activity down.
 */
package cn.com.sydadex.detect;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;
import cn.com.sydadex.utils.HLEvent.HLMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The four tabs on the ViewPager, one highlighted, and the jump to the modeling tab. */
public class TabActivityTest extends AppTestBase {

    /**
     * Labels in page order, so LABELS[i] belongs to page i.
     */
    private static final int[] LABELS = {R.id.tv_me, R.id.tv_setmy, R.id.tv_atte, R.id.tv_settings};

    @Test
    public void tabsFollowTapsSwipesAndTheModelingEvent() {
        ActivityController<TabActivity> controller =
                Robolectric.buildActivity(TabActivity.class, logIn("张测试", "410102199001010011")).setup();
        TabActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // The activity opens on page 2.
        assertHighlighted(activity, 2);

        activity.findViewById(R.id.ll_me).performClick();
        assertHighlighted(activity, 0);
        activity.findViewById(R.id.ll_settings).performClick();
        assertHighlighted(activity, 3);

        // Changing the page directly, as a swipe would, must move the highlight too.
        pager.setCurrentItem(2);
        assertHighlighted(activity, 2);

        // Keeps the current bitmap reference, so the wait below can tell by identity when the
        // refresh has replaced it.
        Bitmap card = Global.getInstance().mySetInformation.getSfzfmBitmap();
        HLMessageEvent event = new HLMessageEvent();
        event.scrollToModelingView = true;
        EventBus.getDefault().post(event);
        assertHighlighted(activity, 1);

        // Let the modeling tab's refresh land before closing: it posts to the main thread and
        // would reach the next test's looper with a detached fragment.
        waitFor("the modeling tab's refresh", () -> Global.getInstance().mySetInformation.getSfzfmBitmap() != card);
        idleFor(500);

        controller.pause().stop().destroy();
    }


    private static void assertHighlighted(TabActivity activity, int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(tab, pager.getCurrentItem());
        int skyblue = ContextCompat.getColor(activity, R.color.skyblue);
        for (int i = 0; i < LABELS.length; i++) {
            int color = ((TextView) activity.findViewById(LABELS[i])).getCurrentTextColor();
            // Comparing the two booleans fails both when the current tab's label is not skyblue
            // and when any other label is.
            assertEquals("tab " + i + " highlighted while on tab " + tab, i == tab, color == skyblue);
        }
    }
}
