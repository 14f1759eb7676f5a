/*
 * Inflates a layout holding a TextView into this LinearLayout, so dialog bodies can show a plain
 * message through setText.
 */
package cn.com.sydadex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sydadex.R;

/**
 * 通用提示文本TextView
 */

public class YXXCommonContentTextView extends LinearLayout {

    private TextView mTextView;

    public YXXCommonContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_text_commondialog, this);
        mTextView = (TextView) view.findViewById(R.id.textview_commondialog);
    }


    /**
     * Forwards to the inner TextView found in the constructor, so the layout must contain that id.
     */
    public void setText(String text){
        mTextView.setText(text);
    }




}
