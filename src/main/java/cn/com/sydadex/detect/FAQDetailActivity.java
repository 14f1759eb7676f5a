package cn.com.sydadex.detect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.sydadex.R;

/**
 * Shows the title and body of one FAQ topic, taking both from the intent extras FAQActivity sends.
 */
public class FAQDetailActivity extends Activity {
    private FrameLayout backButton;
    private TextView tx1, tx3;
    Global global;
    FAQActivity faqActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_faq_detail);
        this.global = Global.getInstance();
        tx1 = (TextView) findViewById(R.id.tx1);
        tx3 = (TextView) findViewById(R.id.tx3);
        backButton = (FrameLayout) findViewById(R.id.view_question_detail_back);
        // Item is static, so this instance carries no state of its own. The intent's own index
        // comes first; the static is only the last tap, and is lost when the process restarts.
        faqActivity = new FAQActivity();
        FAQActivity.Item = getIntent().getIntExtra("Item", FAQActivity.Item);
        // The branch chosen by Item fixes the key suffix. Values above 12 match no branch, so the
        // views keep their layout text.
        if (faqActivity.Item == 0) {
            Intent intent = getIntent();
            String mTitle = intent.getStringExtra("title0");
            String mCon = intent.getStringExtra("con0");
            tx1.setText(mTitle);
            tx3.setText(mCon);
        } else if (faqActivity.Item == 1) {
            Intent intent = getIntent();
            String mTitle = intent.getStringExtra("title1");
            String mCon = intent.getStringExtra("con1");
            tx1.setText(mTitle);
            tx3.setText(mCon);
        } else if (faqActivity.Item == 2) {
            Intent intent = getIntent();
            String mTitle = intent.getStringExtra("title2");
            String mCon = intent.getStringExtra("con2");
            tx1.setText(mTitle);
            tx3.setText(mCon);
        } else if (faqActivity.Item == 3) {
            Intent intent = getIntent();
            String mTitle = intent.getStringExtra("title3");
            String mCon = intent.getStringExtra("con3");
            tx1.setText(mTitle);
            tx3.setText(mCon);
        } else if (faqActivity.Item == 4) {
            Intent intent = getIntent();
            String mTitle = intent.getStringExtra("title4");
            String mCon = intent.getStringExtra("con4");
            tx1.setText(mTitle);
            tx3.setText(mCon);
        } else if (faqActivity.Item == 5) {
            Intent intent = getIntent();
            String mTitle = intent.getStringExtra("title5");
            String mCon = intent.getStringExtra("con5");
            tx1.setText(mTitle);
            tx3.setText(mCon);
        } else if (faqActivity.Item == 6) {
            Intent intent = getIntent();
            String mTitle = intent.getStringExtra("title6");
            String mCon = intent.getStringExtra("con6");
            tx1.setText(mTitle);
            tx3.setText(mCon);
        } else if (faqActivity.Item == 7) {
            Intent intent = getIntent();
            String mTitle = intent.getStringExtra("title7");
            String mCon = intent.getStringExtra("con7");
            tx1.setText(mTitle);
            tx3.setText(mCon);
        } else if (faqActivity.Item == 8) {
            Intent intent = getIntent();
            String mTitle = intent.getStringExtra("title8");
            String mCon = intent.getStringExtra("con8");
            tx1.setText(mTitle);
            tx3.setText(mCon);
        } else if (faqActivity.Item == 9) {
            Intent intent = getIntent();
            String mTitle = intent.getStringExtra("title9");
            String mCon = intent.getStringExtra("con9");
            tx1.setText(mTitle);
            tx3.setText(mCon);
        } else if (faqActivity.Item == 10) {
            Intent intent = getIntent();
            String mTitle = intent.getStringExtra("title10");
            String mCon = intent.getStringExtra("con10");
            tx1.setText(mTitle);
            tx3.setText(mCon);
        } else if (faqActivity.Item == 11) {
            Intent intent = getIntent();
            String mTitle = intent.getStringExtra("title11");
            String mCon = intent.getStringExtra("con11");
            tx1.setText(mTitle);
            tx3.setText(mCon);
        } else if (faqActivity.Item == 12) {
            Intent intent = getIntent();
            String mTitle = intent.getStringExtra("title12");
            String mCon = intent.getStringExtra("con12");
            tx1.setText(mTitle);
            tx3.setText(mCon);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
