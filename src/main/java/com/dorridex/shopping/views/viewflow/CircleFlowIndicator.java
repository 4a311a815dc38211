/*
 * Draws one dot per real item of the ViewFlow passed to setViewFlow, filling the dot at
 * getIndicatorPosition with the active color. Dots have a 3.5dp radius and sit four radii apart,
 * centre to centre, in a row centred inside the padding. Nothing is drawn when there is one item
 * or none.
 */
package com.dorridex.shopping.views.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorridex.shopping.R;

/**
 * ViewFlow 的圆点指示器：每个真实条目一个圆点，当前项实心高亮。
 */
public class CircleFlowIndicator extends View {

    private final float mRadius;
    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewFlow mViewFlow;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3.5f * getResources().getDisplayMetrics().density;
        mActivePaint.setColor(getResources().getColor(R.color.white));
        mInactivePaint.setColor(getResources().getColor(R.color.color_73262626));
    }

    void setViewFlow(ViewFlow viewFlow) {
        mViewFlow = viewFlow;
        requestLayout();
        invalidate();
    }

    private int count() {
        return mViewFlow == null ? 0 : mViewFlow.getDataCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is count dots of 2r plus the gaps of 2r between them, that is count*4r - 2r.
        // At density 2, r is 7 and five items give 140 - 14 = 126 px plus padding; with no
        // ViewFlow the negative result is clamped to 0.
        int width = (int) (count() * mRadius * 4 - mRadius * 2) + getPaddingLeft() + getPaddingRight();
        // The height is one dot diameter plus padding and one extra pixel.
        int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(resolveSize(Math.max(width, 0), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count <= 1) {
            return;
        }
        float total = count * mRadius * 4 - mRadius * 2;
        // left is the centre of the first dot: the leftover inner width is split evenly on both
        // sides, then one radius is added.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = mViewFlow.getIndicatorPosition();
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * mRadius * 4, cy, mRadius, i == current ? mActivePaint : mInactivePaint);
        }
    }
}
