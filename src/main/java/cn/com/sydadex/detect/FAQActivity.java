/*
 * Lists six fixed help topics and opens a detail screen for the tapped one. init copies the
 * CONTENTS titles into contentList, hands them to FAQAdapter and makes this activity the row click
 * listener. onItemClick turns the row position into an intent whose title and body extras are
 * keyed with that position as suffix, and adds the same number as "Item". It then starts
 * FAQDetailActivity and records the number in the static Item, which the detail screen uses when
 * the extra is absent. The back frame simply finishes the activity.
 */
package cn.com.sydadex.detect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.com.sydadex.R;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends Activity implements AdapterView.OnItemClickListener {
    private FrameLayout backButton;
    private ListView listView;
    /**
     * Holds the titles in CONTENTS order, so a row's position is also the case number in
     * onItemClick; reordering CONTENTS without the switch would put one topic's title over another
     * topic's text.
     */
    private List<String> contentList;
    private static final String[] CONTENTS = new String[]{
            "认证失败", "登录失败", "提示请先建模在认证", "检测失败", "拍照时退出登录", "认证结果查询"
    };
    /**
     * Index of the last tapped topic. Each intent also carries its own index as the extra "Item",
     * which FAQDetailActivity takes first, so that it equals the suffix of the keys sent (e.g. 3
     * pairs with "title3" and "con3") after a restart or a second quick tap.
     */
    public static int Item = 0;
    Global global;

    private FAQAdapter.MyClickListener mListener = new FAQAdapter.MyClickListener() {
        @Override
        public void myOnclick(int position, View v) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content has been added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_faq);
        global = Global.getInstance();
        // init must come first because it looks up backButton; setting the listener before it
        // would call a method on a null field.
        init();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        listView = (ListView) findViewById(R.id.list);
        backButton = (FrameLayout) findViewById(R.id.view_question_back);
        contentList = new ArrayList<>();
        for (int i = 0; i < CONTENTS.length; i++) {
            contentList.add(CONTENTS[i]);
        }
        FAQAdapter adapter = new FAQAdapter(this, contentList, mListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Each case follows the same pattern with its own number; for example, position 2 sends
        // "title2", "con2" and Item 2. Positions outside 0 to 5 match no case, so nothing opens
        // and Item keeps its previous value.
        switch (position) {
            case 0:
                Intent intent0 = new Intent(getApplicationContext(), FAQDetailActivity.class);
                intent0.putExtra("title0", "认证失败");
                // Body strings begin with a run of spaces that acts as a first-line indent, and
                // the detail view shows them unchanged.
                intent0.putExtra("con0", "        照片质量不合格；所输信息和实拍照片不是同一人或实拍照片与身份图像差距太大，可联系客服或经办机构。");
                intent0.putExtra("Item", 0);
                startActivity(intent0);
                // Setting Item after startActivity is still in time, since the new activity's
                // onCreate runs only after this handler returns on the main thread; the "Item"
                // extra covers it in any case.
                Item = 0;
                break;
            case 1:
                Intent intent1 = new Intent(getApplicationContext(), FAQDetailActivity.class);
                intent1.putExtra("title1", "登录失败");
                intent1.putExtra("con1", "        身份证号或姓名输错，或含有其它字符。确定身份信息无误还无法登陆，联系经办机构核对身份信息（修改或新增认证人员信息）。");
                intent1.putExtra("Item", 1);
                startActivity(intent1);
                Item = 1;
                break;
            case 2:
                Intent intent2 = new Intent(getApplicationContext(), FAQDetailActivity.class);
                intent2.putExtra("title2", "提示请先建模在认证");
                intent2.putExtra("con2", "        说明库中无此人的身份图像。用户可先点击建模上传本人头像照片和身份证正反面照片，待审核确认后再用手机进行认证。登录账户即可查看审核状态，审核通过后方可认证。");
                intent2.putExtra("Item", 2);
                startActivity(intent2);
                Item = 2;
                break;
            case 3:
                Intent intent3 = new Intent(getApplicationContext(), FAQDetailActivity.class);
                intent3.putExtra("title3", "检测失败");
                // The embedded \n splits this body into two paragraphs, each with its own leading
                // indent.
                intent3.putExtra("con3", "        人脸检测时，尽量免冠，勿戴眼镜，帽子。拍照时注意光线和距离。光线不要反光或者过暗，确保可以清晰地看到人的面部特征。距离近一点，主要扫描人的脸部，照全面部五官。摄像头正对着人脸，保持平行，前后拉动摄像头以确保找到合适距离。\n        人脸检测过程中，手机音量调至最大，按照文字提示及语音指令做出相应动作（指令动作包含：张闭嘴、上下点头、眨眼睛、向左看、向右看、左右摇头等，请根据文字提示及语音指令做出相应动作）。");
                intent3.putExtra("Item", 3);
                startActivity(intent3);
                Item = 3;
                break;
            case 4:
                Intent intent4 = new Intent(getApplicationContext(), FAQDetailActivity.class);
                intent4.putExtra("title4", "拍照时退出登录");
                intent4.putExtra("con4", "        检查是否允许“慧仁在线”调取摄像头使用权限。也可以在手机设置中打开此权限，或卸载软件重新下载安装，有任何提示请选择“允许”。");
                intent4.putExtra("Item", 4);
                startActivity(intent4);
                Item = 4;
                break;
            case 5:
                Intent intent5 = new Intent(getApplicationContext(), FAQDetailActivity.class);
                intent5.putExtra("title5", "认证结果查询");
                intent5.putExtra("con5", "        登录后在“设置→认证记录”里可对认证时间和认证结果进行查询。");
                intent5.putExtra("Item", 5);
                startActivity(intent5);
                Item = 5;
                break;
        }

    }
}
