/*
 * Adds a clear icon at the right edge of a text field. The icon shows only while the field has
 * focus and holds text, and updateClearMark recomputes this after every text change and focus
 * change. A touch released over the icon's area empties the field. Emptying the field re-runs the
 * text watcher, which hides the icon again.
 */
package cn.com.sydadex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时在右侧显示清除标记，点击标记清空内容
 */
public class YXXClearableEditText extends EditText {

    private Drawable mClearDrawable;

    public YXXClearableEditText(Context context, AttributeSet attrs) {
        // Only the XML-inflation constructor exists, so the view must be created from a layout or
        // with an AttributeSet.
        super(context, attrs);
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) getTextSize();
        // The icon is a square as wide as the text size in pixels, e.g. 42 px text gives a 42×42
        // icon.
        mClearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearMark();
            }
        });
        // Sets the initial state: without focus the icon starts hidden.
        updateClearMark();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearMark();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, so taps count only while the icon is showing. The hit
        // zone covers the icon and the right padding; e.g. width 600, padding 20, icon 48 gives x
        // at or beyond 532.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            setText("");
            // Consuming the release stops EditText from also moving the cursor for this tap.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearMark() {
        boolean show = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Keeps any left, top and bottom drawables and changes only the right slot.
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }
}
