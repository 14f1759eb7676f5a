/*
 * Shows a themed suggestion dialog built from a layout, whose confirm text dismisses it. The
 * Dialog is created only in show, so dismiss has no effect until show has run.
 */
package cn.com.sydadex.HLLivenessDetection.Widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.sydadex.HLLivenessDetection.Model.HLUniversal;
import cn.com.sydadex.hllivenessdetection.R;

public class HLSuggestionDialog implements View.OnClickListener {

    private Dialog mDialog;
    private Context mContext;

    public HLSuggestionDialog(Context context) {
        mContext = context;
    }

    /**
     * Each call creates and shows a new Dialog and keeps only the latest one in mDialog, so
     * dismiss closes just that one.
     */
    public void show() {
        mDialog = new Dialog(mContext, R.style.HLDialogStyle);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_suggestion_hl, null);
        TextView sureTextView = (TextView)view.findViewById(R.id.text_view_sure_suggestion_hl);
        sureTextView.setOnClickListener(this);
        sureTextView.setTextColor(HLUniversal.getTotalThemeColor());
        if (null != mDialog) {
            mDialog.setContentView(view);
            mDialog.show();
        }
    }

    public void dismiss() {
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.text_view_sure_suggestion_hl) {
            dismiss();
        }
    }
}
