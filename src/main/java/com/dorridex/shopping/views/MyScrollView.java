/*
 * A ScrollView that stops intercepting a gesture when it began inside the view given to setView
 * and then moves more sideways than vertically, so that view keeps the horizontal drag. Without
 * setView it behaves like a plain ScrollView.
 */
package com.dorridex.shopping.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView 内嵌横向滑动的控件（轮播）时，在该控件上横向滑动不被纵向滚动拦截。
 */
public class MyScrollView extends ScrollView {

    private View mView;
    private float mDownX, mDownY;
    private boolean mInView;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setView(View view) {
        mView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            Rect rect = new Rect();
            // The decision is fixed at ACTION_DOWN; mInView stays false when no view is set or the
            // view has no visible area.
            mInView = mView != null && mView.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mInView
                && Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
            // Example: a move of 30 px right and 10 px down gives 30 > 10, so false is returned
            // and the child keeps the gesture; other moves fall through to normal interception.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
