/*
 * Inflates the guide screen shown before detection and paints its title and start button in the
 * theme colour. Cancel and start taps are forwarded to an HLGuideViewListener. The underlined
 * guide text opens an HLSuggestionDialog instead of reaching the listener.
 */
package cn.com.sydadex.HLLivenessDetection.Widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sydadex.HLLivenessDetection.Model.HLUniversal;
import cn.com.sydadex.hllivenessdetection.R;

public class HLGuideView extends LinearLayout implements View.OnClickListener {

    private TextView mTitleTextView;
    private HLGuideViewListener mListener;

    public HLGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_guide_hl, this);
        mTitleTextView = (TextView)view.findViewById(R.id.text_view_title_guide_hl);
        mTitleTextView.setBackgroundColor(HLUniversal.getTotalThemeColor());

        TextView cancelTextView = (TextView)view.findViewById(R.id.text_view_cancel_guide_hl);
        cancelTextView.setOnClickListener(this);

        TextView detectTextView = (TextView)view.findViewById(R.id.text_view_begin_detect_guide_hl);
        detectTextView.setOnClickListener(this);
        // The cast requires the button background to be a GradientDrawable; any other drawable
        // type throws ClassCastException here.
        GradientDrawable gradientDrawable = (GradientDrawable)detectTextView.getBackground();
        gradientDrawable.setColor(HLUniversal.getTotalThemeColor());

        TextView guideTextView = (TextView)view.findViewById(R.id.text_view_guide_hl);
        // setPaintFlags replaces all existing paint flags with just the underline flag, so
        // anti-aliasing is turned back on afterwards.
        guideTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        guideTextView.getPaint().setAntiAlias(true);
        guideTextView.setOnClickListener(this);
    }

    /**
     * Without a listener, cancel and start taps do nothing.
     */
    public void setListener(HLGuideViewListener listener) {
        mListener = listener;
    }

    public void setTitle(String title) {
        if (null != mTitleTextView) {
            // Null becomes an empty string, so the title is cleared rather than set to null.
            if (null == title) {
                title = "";
            }
            mTitleTextView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_view_guide_hl) {
            guideButtonClicked();
        } else if (id == R.id.text_view_cancel_guide_hl) {
            if (null != mListener) {
                mListener.cancelButtonClicked();
            }
        } else if (id == R.id.text_view_begin_detect_guide_hl) {
            // The start button is disabled before the listener is notified, so repeated taps
            // cannot start detection twice; this class never re-enables it.
            v.setEnabled(false);
            if (null != mListener) {
                mListener.beginDetectButtonClicked();
            }
        }
    }

    private void guideButtonClicked() {
        // A new dialog is built on every tap.
        HLSuggestionDialog dialog = new HLSuggestionDialog(getContext());
        dialog.show();
    }

    /**
     * Callback for the guide's cancel and start buttons, invoked from click handling on the UI
     * thread.
     */
    public interface HLGuideViewListener {
        void cancelButtonClicked();
        void beginDetectButtonClicked();
    }

}
