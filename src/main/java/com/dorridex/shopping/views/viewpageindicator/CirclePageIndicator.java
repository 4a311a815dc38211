/*
 * Draws one dot per ViewPager page plus a filled dot that follows scrolling. onPageScrolled
 * supplies the page index and its fractional offset, and the filled dot is drawn at that
 * fractional place between page dots. When scrolling becomes idle, the current item is read again
 * and the offset reset, so the dot settles exactly on a page. The page count is read from the
 * pager's adapter on every measure and draw.
 */
package com.dorridex.shopping.views.viewpageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dorridex.shopping.R;

/**
 * ViewPager 的圆点指示器：每页一个圆点，实心圆点随翻页滑动。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPagePaint.setColor(getResources().getColor(R.color.gray_line));
        mFillPaint.setColor(getResources().getColor(R.color.theme_color));
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Detaching from the previous pager keeps its scroll callbacks from moving this
            // indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    private int count() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        // The width is count diameters plus count-1 gaps of one diameter each; radius 6 with 4
        // pages gives 48 + 36 = 84 px plus padding, and 0 pages gives 0.
        int width = (int) Math.ceil(count * mRadius * 2 + Math.max(0, count - 1) * mRadius * 2)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(mRadius * 2) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        float step = mRadius * 4;
        float total = count * step - mRadius * 2;
        // This uses the same spacing as onMeasure: a step of 4r, with the first dot centre at the
        // centred row's left edge plus one radius.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPagePaint);
        }
        // For example, page 1 with offset 0.5 draws the filled dot halfway between dots 1 and 2.
        canvas.drawCircle(left + (mCurrentPage + mPageOffset) * step, cy, mRadius, mFillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // The selection is applied only when not mid-scroll, so the dot does not jump ahead of the
        // finger during a swipe; onPageScrolled keeps it in step otherwise.
        if (mPageOffset == 0) {
            mCurrentPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle resets the fractional offset, so the filled dot rests exactly on the pager's
        // current item.
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            mCurrentPage = mViewPager.getCurrentItem();
            mPageOffset = 0;
            invalidate();
        }
    }
}
