/*
 * A labelled tab button for one area level: it inflates a text view and an underline, starts
 * disabled, and enables itself only while its text is non-empty. Selecting it changes the text
 * colour and shows the underline. Deselecting it hides the underline but keeps its space.
 */
package cn.com.sydadex.view.AreaSelect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sydadex.R;

public class AreaSelectButton extends RelativeLayout {

    private TextView mTextView;
    private View mLine;

    public AreaSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        View v = LayoutInflater.from(context).inflate(R.layout.button_area_select, this);
        mTextView = v.findViewById(R.id.text_view_area_select_button);
        mLine = v.findViewById(R.id.line_area_select_button);
        setEnabled(false);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    public AreaSelectButton setText(String text) {
        mTextView.setText(text);
        // Null or empty text disables the button, so clearing a level's label also makes that tab
        // unclickable.
        if (text == null || text.length() == 0) setEnabled(false);
        else setEnabled(true);

        return this;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            mTextView.setTextColor(getResources().getColor(R.color.color_area_select_button_selected));
            mLine.setVisibility(VISIBLE);
        }
        else {
            mTextView.setTextColor(getResources().getColor(R.color.color_area_select_dark_text));
            mLine.setVisibility(INVISIBLE);
        }
    }
}
