/*
 * Drives ChangeInfoActivity under Robolectric against the test server in SERVER. Each test logs a
 * seed person in through logIn, builds the activity, edits the phone field or walks the four-level
 * area picker sheet, and taps commit. It then checks the toasts, result code 300, the commit
 * button and Global's MyInformation. Replies arrive off the main thread, so most checks poll
 * through waitFor instead of a single looper idle. Logging in again after a commit reloads the
 * person from the server, which shows the change was stored there and not only in memory.
 */
package cn.com.sydadex.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;
import cn.com.sydadex.model.MyInformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChangeInfoActivityTest extends AppTestBase {

    /**
     * Identity numbers the two seed people log in with. The first has a stored phone and a full
     * area; the second has no area, as aBadAreaIsRefusedWithItsReason relies on.
     */
    private static final String ZHANG = "410102199001010011";
    private static final String LI = "410102199202020022";

    @Test
    public void refusesAnEmptyOrTooLongPhoneNumber() {
        logIn("张测试", ZHANG);
        ActivityController<ChangeInfoActivity> controller = Robolectric.buildActivity(ChangeInfoActivity.class).setup();
        ChangeInfoActivity activity = controller.get();
        Button commit = (Button) activity.findViewById(R.id.button_change_info_commit);

        // Each pair is the typed text and the toast it must raise. The thirteen-character number
        // is refused, while the twelve-character one in aValidNumberIsStored is accepted, so the
        // limit lies between them.
        String[][] cases = {{"", "请输入电话号码"}, {"0371-66668888", "电话号码过长"}};
        for (String[] c : cases) {
            phone(activity).setText(c[0]);
            commit.performClick();
            // One idle of the main looper is enough here, because the refusal toast is expected
            // without any server reply.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // After each refusal the button is enabled again with its original label, so the user
            // can tap again.
            assertTrue(commit.isEnabled());
            assertEquals("确认修改", commit.getText().toString());
        }
        assertFalse(activity.isFinishing());
        // The refused commits leave the person's seed phone number in place.
        assertEquals("13800000001", Global.getInstance().myInformation.getsjh());
        controller.pause().stop().destroy();
    }

    @Test
    public void aValidNumberIsStored() {
        logIn("张测试", ZHANG);
        ActivityController<ChangeInfoActivity> controller = Robolectric.buildActivity(ChangeInfoActivity.class).setup();
        ChangeInfoActivity activity = controller.get();

        phone(activity).setText("0371-6666888"); // twelve characters: still accepted
        activity.findViewById(R.id.button_change_info_commit).performClick();

        // Result code 300 and the re-enabled button both come after the reply is handled, so
        // waiting on both avoids checking while the request is still in flight.
        waitFor("result 300", () -> shadowOf(activity).getResultCode() == 300 && commitEnabled(activity));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast("修改成功"));
        assertEquals("0371-6666888", Global.getInstance().myInformation.getsjh());
        controller.pause().stop().destroy();

        // A fresh login reloads MyInformation from the server, so the new number must have been
        // persisted there.
        logIn("张测试", ZHANG);
        assertEquals("0371-6666888", Global.getInstance().myInformation.getsjh());
    }

    @Test
    public void thePickedAreaIsSentWithTheCommit() {
        logIn("李测试", LI);
        ActivityController<ChangeInfoActivity> controller = Robolectric.buildActivity(ChangeInfoActivity.class).setup();
        ChangeInfoActivity activity = controller.get();
        TextView label = (TextView) activity.findViewById(R.id.text_view_change_info_area);

        // Tapping the area row opens the picker as a Dialog, which the next line fetches as the
        // latest dialog.
        activity.findViewById(R.id.view_change_info_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView list = (RecyclerView) sheet.findViewById(R.id.recycler_view_area_select);

        // Each level comes from the stand-in, grouped by the pinyin initial of the name.
        String[][] levels = {
                {"K开封市", "L洛阳市", "Z郑州市"},
                {"J金水区", "Z中原区"},
                {"S三官庙街道", "T桐柏路街道"},
                {"G工人新村社区", "R汝河社区"}};
        // Zero-based row picked at each level: Z郑州市, Z中原区, T桐柏路街道 and R汝河社区. These give the label
        // checked after the sheet closes.
        int[] picks = {2, 1, 1, 1};
        for (int level = 0; level < levels.length; level++) {
            String[] expected = levels[level];
            // Each level loads asynchronously after the previous tap, so the loop waits for that
            // level's exact rows before tapping.
            waitFor("level " + level, () -> rows(list).equals(List.of(expected)));
            tap(list, picks[level]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Picking at the deepest level closes the sheet and writes the label.
        waitFor("the picked area", () -> !sheet.isShowing());
        assertEquals("郑州市 中原区 桐柏路街道 汝河社区", label.getText().toString());

        activity.findViewById(R.id.button_change_info_commit).performClick();
        MyInformation mine = Global.getInstance().myInformation;
        // The commit stores a name and a code for all four levels on MyInformation. Waiting for
        // the community code and the re-enabled button marks the reply as handled.
        waitFor("the area stored", () -> "410102001002".equals(mine.getCommunityCode()) && commitEnabled(activity));
        assertEquals("郑州市 中原区 桐柏路街道 汝河社区", mine.getCityName() + " " + mine.getCountyName() + " "
                + mine.getTownName() + " " + mine.getCommunityName());
        assertEquals("410100 410102 410102001", mine.getCityCode() + " " + mine.getCountyCode() + " " + mine.getTownCode());
        waitFor("result 300", () -> shadowOf(activity).getResultCode() == 300);
        controller.pause().stop().destroy();

        // Logging in again shows that getarea joins the four stored names with single spaces.
        logIn("李测试", LI);
        assertEquals("郑州市 中原区 桐柏路街道 汝河社区", Global.getInstance().myInformation.getarea());
    }

    @Test
    public void thePickerOpensAtTheStoredAreaAndANewCityDropsTheLowerLevels() {
        logIn("张测试", ZHANG);
        ActivityController<ChangeInfoActivity> controller = Robolectric.buildActivity(ChangeInfoActivity.class).setup();
        ChangeInfoActivity activity = controller.get();
        activity.findViewById(R.id.view_change_info_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) sheet.findViewById(R.id.recycler_view_area_select);

        // The deepest stored level opens, its stored item marked (*).
        waitFor("the stored community", () -> rows(list).equals(List.of("G工人新村社区*", "R汝河社区")));
        // The tip names the level that is open, here the lowest one.
        assertEquals("请选择村/街道", ((TextView) sheet.findViewById(R.id.text_view_area_select_tip)).getText().toString());

        // The city tab goes back to the first level, with the stored city still marked.
        sheet.findViewById(R.id.button_area_select_city).performClick();
        waitFor("the cities", () -> rows(list).equals(List.of("K开封市", "L洛阳市", "Z郑州市*")));
        // 开封市 has no counties: the pick ends there, without the old county, town and community.
        tap(list, 0);
        waitFor("the picked area", () -> !sheet.isShowing());
        // The label keeps one slot per level joined by spaces: the city followed by three empty
        // levels gives the city and three trailing spaces.
        assertEquals("开封市   ", ((TextView) activity.findViewById(R.id.text_view_change_info_area)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aLevelTappedWhileAnotherLoadsGetsItsOwnList() {
        logIn("张测试", ZHANG);
        // the reply with the stored town's communities is held until the city tab has its list
        CountDownLatch communities = new CountDownLatch(1);
        // a reply read as the wrong level throws on the network thread, which on a phone ends the app
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The default handler is swapped so exceptions from network threads are collected instead
        // of lost. The finally block restores it so other tests keep the normal handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Every request goes through, but the reply to a form with dataflag 4 is held until
            // the latch opens or 20 seconds pass.
            withInterceptor(chain -> {
                Response reply = chain.proceed(chain.request());
                FormBody form = (FormBody) chain.request().body();
                for (int i = 0; form != null && i < form.size(); i++) {
                    if (form.name(i).equals("dataflag") && form.value(i).equals("4")) {
                        try {
                            communities.await(20, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            // An interrupted wait is rethrown as an IOException, the checked
                            // exception an interceptor may throw.
                            throw new IOException(e);
                        }
                    }
                }
                return reply;
            }, () -> {
                ActivityController<ChangeInfoActivity> controller = Robolectric.buildActivity(ChangeInfoActivity.class).setup();
                controller.get().findViewById(R.id.view_change_info_area).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Dialog sheet = ShadowDialog.getLatestDialog();
                RecyclerView list = (RecyclerView) sheet.findViewById(R.id.recycler_view_area_select);

                sheet.findViewById(R.id.button_area_select_city).performClick();
                List<String> cities = List.of("K开封市", "L洛阳市", "Z郑州市*");
                waitFor("the cities", () -> rows(list).equals(cities));
                // The held community reply is released only once the city list is showing, so it
                // arrives late.
                communities.countDown();
                idleFor(500);
                // Half a second after the late reply, the list still shows the cities.
                assertEquals(cities, rows(list));
                controller.pause().stop().destroy();
            });
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // No exception from the late reply reached the collecting handler.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void aBadAreaIsRefusedWithItsReason() {
        // 李测试 has no area at all: a level is missing (103).
        logIn("李测试", LI);
        // The commit for a person without an area ends in the missing-level refusal.
        commitAndWaitFor("修改地区失败，行政区划不全");

        // A stored community the stand-in does not know (101).
        logIn("张测试", ZHANG);
        // The unknown community code is set in memory only. The refusal leaves it as set and does
        // not revert it to the server's value.
        Global.getInstance().myInformation.setCommunityCode("410102001999");
        commitAndWaitFor("修改地区失败，未找到对应行政区划");
        assertEquals("410102001999", Global.getInstance().myInformation.getCommunityCode());
    }

    @Test
    public void anExpiredSessionAsksToLogInAgain() {
        logIn("张测试", ZHANG);
        // Resetting the server drops the session, so the commit's reply asks for a new login.
        SERVER.reset();
        ActivityController<ChangeInfoActivity> controller = Robolectric.buildActivity(ChangeInfoActivity.class).setup();
        ChangeInfoActivity activity = controller.get();
        activity.findViewById(R.id.button_change_info_commit).performClick();
        waitFor("the request to log in again", () -> ShadowToast.showedToast("请重新登录") && commitEnabled(activity));
        // The expired session is reported as such, not as a network failure.
        assertFalse(ShadowToast.showedToast("修改个人信息失败，请检查网络"));
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    private static void commitAndWaitFor(String toast) {
        ActivityController<ChangeInfoActivity> controller = Robolectric.buildActivity(ChangeInfoActivity.class).setup();
        ChangeInfoActivity activity = controller.get();
        activity.findViewById(R.id.button_change_info_commit).performClick();
        // A refused area still finishes with result 300, so the wait needs both the toast and the
        // code.
        waitFor(toast, () -> ShadowToast.showedToast(toast) && shadowOf(activity).getResultCode() == 300);
        controller.pause().stop().destroy();
    }

    private static EditText phone(ChangeInfoActivity activity) {
        return (EditText) activity.findViewById(R.id.edit_text_change_info_phone);
    }

    /**
     * Used by the waits to tell that a reply has been fully handled.
     */
    private static boolean commitEnabled(ChangeInfoActivity activity) {
        return ((Button) activity.findViewById(R.id.button_change_info_commit)).isEnabled();
    }

    /** The picker's rows as the adapter binds them: initial letter (first of its group), name, * if marked. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Each position is bound into a fresh holder, so every row is read whether or not it is
        // laid out.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = bound(list, i);
            // The item view's selected state marks the stored item, which shows as a trailing
            // asterisk.
            rows.add(((TextView) holder.itemView.findViewById(R.id.text_view_area_select_item_character)).getText()
                    + "" + ((TextView) holder.itemView.findViewById(R.id.text_view_area_select_item_content)).getText()
                    + (holder.itemView.isSelected() ? "*" : ""));
        }
        return rows;
    }

    private static void tap(RecyclerView list, int position) {
        bound(list, position).itemView.performClick();
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Builds a holder outside the RecyclerView with view type 0 and binds it straight through
        // the adapter. tap then clicks that holder's item view, so the adapter's own listeners
        // run.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }
}
