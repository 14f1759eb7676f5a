/*
 * Shows the title and body of one help topic sent by FAQActivity. onCreate settles the topic
 * number from the "Item" extra, falls back to the static FAQActivity.Item, and stores the result
 * back into that static. The number then selects which pair of extras, "titleN" and "conN" with N
 * from 0 to 12, is copied into the two text views. A missing key gives null, which TextView shows
 * as empty text. The back frame only finishes the activity.
 */
package cn.com.sydadex.detect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.sydadex.R;

public class FAQDetailActivity extends Activity {
    private FrameLayout backButton;
    /**
     * titleTextView is bound to tx1 and contentTextView to tx3 in activity_faq_detail.
     */
    private TextView titleTextView, contentTextView;
    Global global;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_faq_detail);
        global = Global.getInstance();
        titleTextView = (TextView) findViewById(R.id.tx1);
        contentTextView = (TextView) findViewById(R.id.tx3);
        // The back control is a FrameLayout, so the click listener set below makes its whole area
        // respond.
        backButton = (FrameLayout) findViewById(R.id.view_question_detail_back);
        // The intent's own index comes first; the static is only the last tap, and is lost when
        // the process restarts.
        FAQActivity.Item = getIntent().getIntExtra("Item", FAQActivity.Item);
        // The branch chosen by Item fixes the key suffix. Values above 12 match no branch, so the
        // views keep their layout text.
        if (FAQActivity.Item == 0) {
            // Every branch reads from this same intent and differs only in the key suffix; for
            // Item 3 it reads "title3" and "con3", which FAQActivity fills with the
            // detection-failure topic.
            Intent intent = getIntent();
            String title = intent.getStringExtra("title0");
            String content = intent.getStringExtra("con0");
            // A null string from an absent key clears the view instead of throwing, and it
            // replaces any text the layout set.
            titleTextView.setText(title);
            contentTextView.setText(content);
        } else if (FAQActivity.Item == 1) {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title1");
            String content = intent.getStringExtra("con1");
            titleTextView.setText(title);
            contentTextView.setText(content);
        } else if (FAQActivity.Item == 2) {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title2");
            String content = intent.getStringExtra("con2");
            titleTextView.setText(title);
            contentTextView.setText(content);
        } else if (FAQActivity.Item == 3) {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title3");
            String content = intent.getStringExtra("con3");
            titleTextView.setText(title);
            contentTextView.setText(content);
        } else if (FAQActivity.Item == 4) {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title4");
            String content = intent.getStringExtra("con4");
            titleTextView.setText(title);
            contentTextView.setText(content);
        } else if (FAQActivity.Item == 5) {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title5");
            String content = intent.getStringExtra("con5");
            titleTextView.setText(title);
            contentTextView.setText(content);
        } else if (FAQActivity.Item == 6) {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title6");
            String content = intent.getStringExtra("con6");
            titleTextView.setText(title);
            contentTextView.setText(content);
        } else if (FAQActivity.Item == 7) {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title7");
            String content = intent.getStringExtra("con7");
            titleTextView.setText(title);
            contentTextView.setText(content);
        } else if (FAQActivity.Item == 8) {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title8");
            String content = intent.getStringExtra("con8");
            titleTextView.setText(title);
            contentTextView.setText(content);
        } else if (FAQActivity.Item == 9) {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title9");
            String content = intent.getStringExtra("con9");
            titleTextView.setText(title);
            contentTextView.setText(content);
        } else if (FAQActivity.Item == 10) {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title10");
            String content = intent.getStringExtra("con10");
            titleTextView.setText(title);
            contentTextView.setText(content);
        } else if (FAQActivity.Item == 11) {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title11");
            String content = intent.getStringExtra("con11");
            titleTextView.setText(title);
            contentTextView.setText(content);
        } else if (FAQActivity.Item == 12) {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title12");
            String content = intent.getStringExtra("con12");
            titleTextView.setText(title);
            contentTextView.setText(content);
        }
        // Finishing leaves the static Item holding the number just shown, and the next launch
        // without an "Item" extra reuses it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
