/*
 * Exercises ReportActivity. Its five type buttons, listed in TYPES, behave as a single choice, and
 * its report button checks the form, sends a complete one and clears it. The first test taps types
 * out of order and checks the background and text color of every button after each tap. The second
 * submits two incomplete forms and then a complete one, counting the toasts through ShadowToast.
 */
package cn.com.sydadex.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ReportActivityTest extends AppTestBase {

    /**
     * Ids in type order, so type n is TYPES[n - 1].
     */
    private static final int[] TYPES = {R.id.type1, R.id.type2, R.id.type3, R.id.type4, R.id.type5};

    @Test
    public void aTappedTypeIsTheOnlyOneHighlighted() {
        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class).setup();
        ReportActivity activity = controller.get();
        int white = activity.getResources().getColor(R.color.color_white);
        int gray = activity.getResources().getColor(R.color.color_text_gray);

        // Tapping 3, then 5, then 1 makes each tap take the highlight from a type that was
        // highlighted before.
        for (int tapped : new int[] {3, 5, 1}) {
            activity.findViewById(TYPES[tapped - 1]).performClick();
            for (int i = 1; i <= TYPES.length; i++) {
                TextView type = (TextView) activity.findViewById(TYPES[i - 1]);
                String which = "type" + i + " after tapping type" + tapped;
                // The tapped type must have the shape5 background and white text, and every other
                // type shape and gray; getCreatedFromResId tells which drawable resource a
                // background was made from.
                assertEquals(which, i == tapped ? R.drawable.shape5 : R.drawable.shape,
                        shadowOf(type.getBackground()).getCreatedFromResId());
                assertEquals(which, i == tapped ? white : gray, type.getCurrentTextColor());
            }
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void aCompleteReportIsSentAndTheFormCleared() {
        // The returned intent is not needed here; the call is made for the login it performs.
        logIn("张测试", "410102199001010011");
        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class).setup();
        ReportActivity activity = controller.get();
        activity.findViewById(R.id.type4).performClick();
        // Clears any toasts from setup so the counts below start at zero.
        ShadowToast.reset();

        // Missing reason, then missing name: refused on the spot, nothing sent, nothing cleared.
        fill(activity, "", "赵某", "410102198001010000");
        activity.findViewById(R.id.reportbtn).performClick();
        fill(activity, "冒领养老金", "", "410102198001010000");
        activity.findViewById(R.id.reportbtn).performClick();
        // A reply from the stand-in would toast its status and clear the form: give it time to come.
        idleFor(500);
        // Two toasts, one for each refusal. The reason field still holds the second fill's text,
        // so nothing cleared the form.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("冒领养老金", field(activity, R.id.reasonedit));

        fill(activity, "冒领养老金", "赵某", "410102198001010000");
        activity.findViewById(R.id.reportbtn).performClick();
        // The name field emptying marks the reply's arrival, because a successful reply clears the
        // form.
        waitFor("the report's status", () -> field(activity, R.id.nameedit).isEmpty());
        assertEquals("举报成功，您已提交1条举报", ShadowToast.getTextOfLatestToast());
        // The success toast is the third, after the two refusals checked on the next line.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("请输入举报事由") && ShadowToast.showedToast("请输入被举报人姓名"));
        // An empty concatenation means both the reason and the ID fields were cleared.
        assertEquals("", field(activity, R.id.reasonedit) + field(activity, R.id.idedit));
        controller.pause().stop().destroy();
    }

    private static void fill(ReportActivity activity, String reason, String name, String id) {
        ((EditText) activity.findViewById(R.id.reasonedit)).setText(reason);
        ((EditText) activity.findViewById(R.id.nameedit)).setText(name);
        ((EditText) activity.findViewById(R.id.idedit)).setText(id);
    }

    private static String field(ReportActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
