/*
 * Inflates a three-button selection layout into this LinearLayout and reports which button was
 * tapped through one optional listener. The constructor wires all three buttons to this view's
 * onClick. onClick maps the tapped view's id to a SelectDialogViewButtonType and forwards it. With
 * no listener set, taps are ignored.
 */
package cn.com.sydadex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sydadex.R;

public class SelectCameraDialogView extends LinearLayout implements View.OnClickListener {

    private SelectDialogViewListener mListener;

    public SelectCameraDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated layout as a child and returns this view
        // itself, so the lookups below search the new children.
        View view = inflater.inflate(R.layout.view_camera_select_dialog, this);
        TextView topButton = (TextView) view.findViewById(R.id.text_view_select_top);
        TextView bottomButton = (TextView) view.findViewById(R.id.text_view_select_bottom);
        TextView cancelButton = (TextView) view.findViewById(R.id.text_view_select_cancel);
        topButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and passing null stops
     * delivery.
     */
    public void setOnViewListener(SelectDialogViewListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three buttons fall to default and do nothing.
        switch (v.getId()) {
            case R.id.text_view_select_top: {
                if (mListener != null) {
                    mListener.buttonDidClicked(SelectDialogViewButtonType.CAMERA_FRONT);
                }
            }
            break;

            case R.id.text_view_select_bottom: {
                if (mListener != null) {
                    mListener.buttonDidClicked(SelectDialogViewButtonType.CAMERA_BACK);
                }
            }
            break;

            case R.id.text_view_select_cancel: {
                if (mListener != null) {
                    mListener.buttonDidClicked(SelectDialogViewButtonType.CANCEL);
                }
            }
            break;

            default:
                break;
        }
    }

    public interface SelectDialogViewListener {
        void buttonDidClicked(SelectDialogViewButtonType type);
    }

    public enum SelectDialogViewButtonType {
        CAMERA_FRONT, // 前置
        CAMERA_BACK, // 后置
        CANCEL  // 取消
    }
}
