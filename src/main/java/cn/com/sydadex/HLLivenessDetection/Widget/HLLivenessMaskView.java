/*
 * Draws a white overlay with a transparent circular window and a ring in the theme colour, centred
 * on the inflated circle container. onMeasure records the view size used for the fill. onDraw
 * derives the circle from the container's current size and position, so it depends on layout
 * having run first.
 */
package cn.com.sydadex.HLLivenessDetection.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.sydadex.HLLivenessDetection.Model.HLUniversal;
import cn.com.sydadex.HLLivenessDetection.Tools.HLViewUtil;
import cn.com.sydadex.hllivenessdetection.R;

public class HLLivenessMaskView extends LinearLayout {

    private final Paint mPaint;
    private View mCircleContainerView;
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    public HLLivenessMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_liveness_mask, this);
        mCircleContainerView = view.findViewById(R.id.v_liveness_circle_container_hl);

        // LinearLayout normally skips onDraw; clearing this flag makes the mask actually paint.
        setWillNotDraw(false);
        mPaint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for the white fill in onDraw.
        mMeasuredWidth = getMeasuredWidth();
        mMeasuredHeight = getMeasuredHeight();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#ffffff"));
        // Drawing into an offscreen layer lets the CLEAR circle erase only this white fill,
        // leaving a see-through hole once the layer is composited back. Without the layer, CLEAR
        // would also wipe the pixels beneath.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        canvas.drawRect(0f, 0f, mMeasuredWidth, mMeasuredHeight, mPaint);

        float circleContainerWidth = mCircleContainerView.getWidth();
        float circleContainerHeight = mCircleContainerView.getHeight();

        // The diameter is the container width minus a 54 dp margin on each side, capped at the
        // container height. For example, width 1080 px at density 3 gives 1080 - 324 = 756, which
        // becomes 700 if the height is 700.
        float bigDiameter = circleContainerWidth - HLViewUtil.dp2px(getContext(), 54) * 2;
        if (bigDiameter > circleContainerHeight) {
            bigDiameter = circleContainerHeight;
        }

        // The centre is the container's midpoint offset by its getX/getY, which are relative to
        // the container's parent.
        float cX = circleContainerWidth / 2 + mCircleContainerView.getX();
        float cY = circleContainerHeight / 2 + mCircleContainerView.getY();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setAntiAlias(true);
        // The hole radius is 10 px smaller than the ring's. The 6 px stroke straddles the ring
        // radius, leaving a 7 px white band between the hole and the ring.
        canvas.drawCircle(cX, cY, bigDiameter / 2 - 10, mPaint);
        // The Xfermode is reset so the ring paints normally instead of clearing.
        mPaint.setXfermode(null);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(HLUniversal.getTotalThemeColor());
        mPaint.setStrokeWidth(6);
        canvas.drawCircle(cX, cY, bigDiameter / 2, mPaint);

        // Restoring to the saved count composites the layer onto the canvas.
        canvas.restoreToCount(sc);
    }
}
