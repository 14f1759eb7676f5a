/*
 * Shows a bottom-sheet area picker built from AreaSelectView and passes the chosen area to a
 * registered CallBack. showSelectView only posts the dialog's construction through HLMainHandler
 * and returns at once, so setCallBack may be chained after it. mCallBack is read when a selection
 * arrives, not when the dialog is built.
 */
package cn.com.sydadex.model.AreaSelect;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.widget.FrameLayout;

import cn.com.sydadex.R;
import cn.com.sydadex.HLLivenessDetection.Tools.HLMainHandler;
import cn.com.sydadex.view.AreaSelect.AreaSelectView;

public class AreaSelectViewManager {

    public interface CallBack{
        void didSelectedInformation(AreaSelectedInformation obj);
    }

    /**
     * Read at selection time; while it is still null, a selection just closes the dialog.
     */
    private CallBack mCallBack;

    public AreaSelectViewManager() {

    }

    public AreaSelectViewManager showSelectView(final Context context, final AreaSelectedInformation defaultObj) {
        HLMainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final BottomSheetDialog dialog = new BottomSheetDialog(context);
                dialog.setContentView(new AreaSelectView(context, null).setCallBack(new AreaSelectView.CallBack(){

                    @Override
                    public void closeButtonDidClicked() {
                        dialog.dismiss();
                    }

                    @Override
                    public void didSelectedInformation(AreaSelectedInformation obj) {
                        // The listener runs before dismiss, while the dialog is still showing.
                        if (mCallBack != null) {
                            mCallBack.didSelectedInformation(obj);
                        }
                        dialog.dismiss();
                    }
                }).setDefaultArea(defaultObj));
                // Back presses and outside taps are both ignored, so the sheet closes through the
                // close button or a selection.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                if (dialog.getWindow() != null) {
                    // Restyles the support library's bottom-sheet container with a transparent
                    // background and the expanded state, so it opens at full height rather than
                    // peeking.
                    FrameLayout bottomSheet = (FrameLayout) dialog.getWindow().findViewById(R.id.design_bottom_sheet);
                    bottomSheet.setBackgroundResource(android.R.color.transparent);
                    final BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

                dialog.show();
            }
        });

        return this;
    }


    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }
}
