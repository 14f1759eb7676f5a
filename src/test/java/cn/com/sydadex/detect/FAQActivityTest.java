/*
 * Checks the FAQ list and its detail screen. The first test walks all six topics in order,
 * checking each row's text, that its click starts FAQDetailActivity, and the detail's title and
 * the start of its body. The second test clicks two topics before building either detail, then
 * sets the static FAQActivity.Item to 0 and builds the first detail again. This checks that each
 * detail shows the topic of the intent it was started with.
 */
package cn.com.sydadex.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sydadex.AppTestBase;
import cn.com.sydadex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FAQActivityTest extends AppTestBase {

    @Test
    public void eachTopicOpensItsOwnDetail() {
        ActivityController<FAQActivity> controller = Robolectric.buildActivity(FAQActivity.class).setup();
        FAQActivity faq = controller.get();
        ListView list = (ListView) faq.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // The two arrays are parallel: textStarts[i] is how the body of topics[i] begins.
        String[] topics = {"认证失败", "登录失败", "提示请先建模在认证", "检测失败", "拍照时退出登录", "认证结果查询"};
        String[] textStarts = {"照片质量不合格", "身份证号或姓名输错", "说明库中无此人的身份图像", "人脸检测时",
                "检查是否允许", "登录后在“设置→认证记录”"};

        assertEquals(topics.length, adapter.getCount());
        for (int i = 0; i < topics.length; i++) {
            TextView row = (TextView) adapter.getView(i, null, list).findViewById(R.id.text_view_faq_item);
            assertEquals(topics[i], row.getText().toString());

            // The click uses the real row view, position and id, as a tap would.
            list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            Intent intent = shadowOf(faq).getNextStartedActivity();
            assertEquals(FAQDetailActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<FAQDetailActivity> detail = Robolectric.buildActivity(FAQDetailActivity.class, intent).setup();
            assertEquals(topics[i], ((TextView) detail.get().findViewById(R.id.tx1)).getText().toString());
            String text = ((TextView) detail.get().findViewById(R.id.tx3)).getText().toString();
            // Leading whitespace is trimmed before the prefix check, and the message carries the
            // whole body for a failure.
            assertTrue(topics[i] + ": " + text, text.trim().startsWith(textStarts[i]));
            detail.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void eachDetailShowsItsOwnTopicAfterQuickTapsAndARestart() {
        ListView list = (ListView) Robolectric.buildActivity(FAQActivity.class).setup().get().findViewById(R.id.list);
        // A null view with matching position and id is enough to fire the list's click listener.
        list.performItemClick(null, 3, 3);
        Intent third = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        list.performItemClick(null, 4, 4);
        Intent fourth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        assertEquals("检测失败", title(third));
        assertEquals("拍照时退出登录", title(fourth));
        FAQActivity.Item = 0; // what a restarted process holds
        // With the static reset, the third intent must still give its own title.
        assertEquals("检测失败", title(third));
    }

    private static String title(Intent intent) {
        // Builds a fresh detail each call, so every title comes only from the given intent.
        FAQDetailActivity detail = Robolectric.buildActivity(FAQDetailActivity.class, intent).setup().get();
        return ((TextView) detail.findViewById(R.id.tx1)).getText().toString();
    }
}
