/*
 * Drives the profile tab of TabActivity under Robolectric against the server that AppTestBase sets
 * up. logIn supplies the launch intent, change rewrites the person on the server through
 * HLNetworkUtils, and rows, text and loadedPhoto read back what the tab shows. The first test
 * checks the rows and the photo, then shows that a server change appears only after the ll_me tab
 * is tapped. The second repeats that refresh after a recreate, then detaches the fragment and lets
 * the reply to its refresh arrive. Each test destroys its controller so no posted work runs into
 * the next test.
 */
package cn.com.sydadex.detect;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;
import cn.com.sydadex.model.ChangeInfoParam;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkUtils;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The profile tab shows the person from the server and refreshes when it is selected. */
public class ProfileFragmentTest extends AppTestBase {

    @Test
    public void showsThePersonAndRefreshesWhenSelected() {
        ActivityController<TabActivity> controller =
                Robolectric.buildActivity(TabActivity.class, logIn("张测试", "410102199001010011")).setup();
        TabActivity activity = controller.get();
        ImageView photo = (ImageView) activity.findViewById(R.id.myImage);

        assertEquals("张测试", text(activity, R.id.myname));
        assertEquals("410102199001010011", text(activity, R.id.mysfz));
        assertEquals(Arrays.asList("手机号:  13800000001", "单位:  示例单位一", "地区:  郑州市中原区",
                "地址:  郑州市中原区示例路1号", "邮箱:  zhang@example.com", "邮编:  450000"), rows(activity));
        waitFor("the photo through Glide", () -> loadedPhoto(photo) != null);
        // The ratio check holds for the 120x160 image (3 * 160 = 480 = 4 * 120) and for any copy
        // scaled in proportion, so it does not depend on the size Glide decodes to.
        assertEquals(3 * loadedPhoto(photo).getHeight(), 4 * loadedPhoto(photo).getWidth()); // the 120x160 JPEG

        change("13911112222", "new@example.com");
        // Changing the server alone leaves the shown rows as they were; only a refresh rereads
        // them, so row 0 still has the old phone.
        assertEquals("手机号:  13800000001", rows(activity).get(0));

        activity.findViewById(R.id.ll_me).performClick();
        // Tapping ll_me selects the profile tab, whose refresh replaces the rows once the reply
        // arrives; waitFor polls until row 0 shows the new phone.
        waitFor("the refreshed rows", () -> rows(activity).get(0).equals("手机号:  13911112222"));
        // Row 4 is the email row, in the order asserted for the first load.
        assertEquals("邮箱:  new@example.com", rows(activity).get(4));
        controller.pause().stop().destroy();
    }

    @Test
    public void theRefreshReachesTheShownProfileAfterARecreationAndSparesADetachedOne() {
        ActivityController<TabActivity> controller =
                Robolectric.buildActivity(TabActivity.class, logIn("张测试", "410102199001010011")).setup();
        // After recreate, controller.get() is the new activity, so the lookups below go to the
        // restored fragments rather than the first ones.
        controller.recreate(); // as after a rotation: the pager shows the restored fragments
        TabActivity activity = controller.get();
        change("13911112222", null);
        activity.findViewById(R.id.ll_me).performClick();
        waitFor("the refreshed rows", () -> rows(activity).get(0).equals("手机号:  13911112222"));

        // a profile that has left its screen: the reply to its refresh fills nothing
        FragmentManager fragments = activity.getSupportFragmentManager();
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so this finds the profile fragment at page 0 without a reference kept by the activity.
        ProfileFragment profile = (ProfileFragment) fragments.findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        // commitNow removes the fragment at once, so it is already detached when refresh is
        // called.
        fragments.beginTransaction().remove(profile).commitNow();
        change("13900000000", null);
        profile.refresh();
        // A new phone in Global's myInformation shows that the reply was handled; the short idle
        // then runs any UI work the reply posted before teardown, and the test passes if none of
        // it throws.
        waitFor("the reply", () -> "13900000000".equals(Global.getInstance().myInformation.getsjh()));
        idleFor(300);
        controller.pause().stop().destroy();
    }

    /**
     * Builds a ChangeInfoParam with the given phone and email and sends it through
     * changeInformation by way of call; a null email is passed on unchanged.
     */
    private static void change(String phone, String email) {
        ChangeInfoParam change = new ChangeInfoParam();
        change.phoneNum = phone;
        change.email = email;
        call(callBack -> HLNetworkUtils.getInstance().changeInformation(change, callBack));
    }

    /** The bitmap Glide put in (in a cross-fade from the placeholder), or null while only the placeholder shows. */
    private static Bitmap loadedPhoto(ImageView view) {
        // During Glide's cross-fade the view holds a TransitionDrawable whose layer 1 is the
        // loaded image; any other drawable that is not a GlideBitmapDrawable gives null.
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> rows(TabActivity activity) {
        // Each adapter item is a Map whose row text sits under "ItemText"; the unchecked cast is
        // why the method suppresses the warning.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.my_listView)).getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add((String) ((Map<String, Object>) adapter.getItem(i)).get("ItemText"));
        }
        return texts;
    }

    private static String text(TabActivity activity, int id) {
        // Reads the current text of the TextView with the given id as a String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
