/*
 * Builds a two-button dialog with a title and a content area, set up through chained setters and
 * then shown. The constructor runs create, so every view field is set before any setter runs. The
 * setters write into those views. dismiss empties the content area, so content must be set again
 * before the next show.
 */
package cn.com.sydadex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sydadex.R;
import cn.com.sydadex.detect.Global;

public class YXXCommonDialog {

    private TextView mTitleTextView;
    private TextView mLeftButton;
    private TextView mRightButton;
    private LinearLayout mContent;
    private Context mContext;
    private Dialog mDialog;
    private YXXCommonContentTextView mTextView;

    public YXXCommonDialog(Context context) {
        mContext = context;
        create();
    }


    /**
     * Calling create again builds a new Dialog and new views, dropping earlier text, listeners and
     * content.
     */
    public YXXCommonDialog create(){
        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_common, null);
        mTitleTextView = (TextView) dialogView.findViewById(R.id.common_dialog_title_text_view);
        mLeftButton    = (TextView) dialogView.findViewById(R.id.common_dialog_left_button);
        mRightButton   = (TextView) dialogView.findViewById(R.id.common_dialog_right_button);
        mContent       = (LinearLayout) dialogView.findViewById(R.id.common_dialog_content_view);

        mTextView = new YXXCommonContentTextView(mContext,null);

        // The dialog view is sized to 85 percent of the screen width from the global resources, so
        // a screen 1080 pixels wide gives 918, and its height wraps its content.
        dialogView.setLayoutParams(new FrameLayout.LayoutParams((int) (0.85 * Global.instance.getResources().getDisplayMetrics().widthPixels) , LinearLayout.LayoutParams.WRAP_CONTENT));
        mContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mDialog.setContentView(dialogView);

        return this;

    }



    public YXXCommonDialog setContentText(String str){
        if(mTextView!=null){
            // Clearing first lets the single reused text view be added again, since a view that
            // already has a parent cannot be added. It also removes any views added by
            // setContentView.
            mContent.removeAllViews();
            mTextView.setText(str);
            mContent.addView(mTextView);
        }
        return this;
    }





    public YXXCommonDialog setLeftButtonText(String str){
        if(mLeftButton!=null){
            // Null or empty text hides the button, and nothing here makes it visible again, so a
            // later non-empty text leaves it hidden.
            if(str==null||str.length()==0){
                mLeftButton.setVisibility(View.GONE);
            }else {
                mLeftButton.setText(str);
            }

        }

        return this;
    }


    public YXXCommonDialog hideLeftButton(){
        if(mLeftButton!=null){
            mLeftButton.setVisibility(View.GONE);
        }
        return this;
    }

    public YXXCommonDialog setLeftButtonClickListener(View.OnClickListener onClickListener){
        mLeftButton.setOnClickListener(onClickListener);
        return this;
    }


    public YXXCommonDialog setRightButtonText(String str){
        if(mRightButton!=null){
            mRightButton.setText(str);
        }
        return this;
    }


    public YXXCommonDialog setRightButtonClickListener(View.OnClickListener onClickListener){
        mRightButton.setOnClickListener(onClickListener);
        return this;
    }


    public YXXCommonDialog setTitle(String title){
        if(mTitleTextView!=null){
            mTitleTextView.setText(title);
        }
        return this;
    }

    public YXXCommonDialog setContentView(View view){
        if(mContent!=null){
            // Views are appended without clearing, so they stack below earlier content until
            // setContentText or dismiss clears them.
            mContent.addView(view);
        }
        return this;
    }


    public void show(){
        if(mDialog!=null){

            mDialog.show();
        }
    }

    public void dismiss(){
        if(mDialog!=null)
        {
            mDialog.dismiss();
            // Content is removed on dismiss, so a reshown dialog has an empty content area until
            // text or a view is set again.
            mContent.removeAllViews();
        }
    }



}
