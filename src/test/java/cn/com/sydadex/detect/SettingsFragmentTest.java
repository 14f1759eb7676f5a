/*
 * Tests the settings tab of TabActivity. Its list has four entries, each starting its own
 * activity, and its exit button asks through a dialog before it starts LoginActivity. openTabs
 * logs in, starts TabActivity, waits for the detect tab shown at start to settle, then selects the
 * settings tab. text gathers the text of a dialog view. Each test destroys its controller at the
 * end.
 */
package cn.com.sydadex.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingsFragmentTest extends AppTestBase {

    @Test
    public void theFourEntriesOpenTheirScreens() {
        ActivityController<TabActivity> controller = openTabs();
        TabActivity tabs = controller.get();
        ListView list = (ListView) tabs.findViewById(R.id.settings_listView);
        ListAdapter adapter = list.getAdapter();
        // titles and screens line up by index: entry i must start screens[i].
        String[] titles = {"认证记录", "修改信息", "我要举报", "常见问题"};
        Class<?>[] screens = {DetectionHistoryActivity.class, ChangeInfoActivity.class, ReportActivity.class, FAQActivity.class};

        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], adapter.getItem(i));
            // performItemClick with the adapter's own view, position and id fires the list's item
            // listener as a tap would. getNextStartedActivity then takes that intent off the
            // queue, so each pass sees only its own start.
            list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            Intent next = shadowOf(tabs).getNextStartedActivity();
            assertEquals(titles[i], screens[i].getName(), next.getComponent().getClassName());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void exitAsksFirstThenOpensLogin() {
        ActivityController<TabActivity> controller = openTabs();
        TabActivity tabs = controller.get();

        tabs.findViewById(R.id.tv_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您确定要退出吗？", text(dialog.findViewById(R.id.common_dialog_content_view)));
        // The left button cancels: the dialog closes, the tabs keep running and no activity is
        // started.
        dialog.findViewById(R.id.common_dialog_left_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(tabs.isFinishing());
        assertNull(shadowOf(tabs).getNextStartedActivity());

        tabs.findViewById(R.id.tv_exit).performClick();
        // A second tap on exit shows a new dialog. Its right button confirms, which starts
        // LoginActivity and finishes TabActivity.
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.common_dialog_right_button).performClick();
        assertFalse(again.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tabs.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Logs in the modeled person, opens the main screen and, once its detect tab has settled, the settings tab. */
    private static ActivityController<TabActivity> openTabs() {
        Intent intent = logIn("张测试", "410102199001010011");
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class, intent).setup();
        TextView tip = (TextView) controller.get().findViewById(R.id.attetiptext);
        // A non-empty tip text marks that the detect tab has received its reply.
        waitFor("the detect tab's tip", () -> tip.getText().length() > 0);
        // The detect tab's refresh redraws a second after its reply: let it end inside this test.
        idleFor(1500);
        controller.get().findViewById(R.id.ll_settings).performClick();
        return controller;
    }

    /**
     * A TextView gives its own text. Any other view is cast to ViewGroup, and its children's texts
     * are joined depth first in child order, so a view that is neither would fail the cast.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        ViewGroup group = (ViewGroup) view;
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            all.append(text(group.getChildAt(i)));
        }
        return all.toString();
    }
}
