/*
 * An AdapterView that keeps at most three adapter views attached: the current position and its two
 * neighbours, laid out one width apart and shifted together by mOffset. A horizontal drag sets
 * mOffset directly, and on release snapTo animates to the next item, the previous item or back to
 * the same one. When that animation ends, mCurrent moves and fillChildren rebuilds the three
 * views, reusing old ones as convertViews. An optional timer flips forward every mTimeSpan ms, and
 * the indicator shows mCurrent modulo the count from setDataCount, so the adapter may repeat its
 * real items.
 */
package com.dorridex.shopping.views.viewflow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 横向轮播：一次显示适配器的一项，可左右滑动切换，可按 timeSpan 自动翻到下一项。
 * 指示器显示 position % dataCount。
 */
public class ViewFlow extends AdapterView<Adapter> {

    private Adapter mAdapter;
    private int mCurrent;
    /**
     * This is at least 1, so the modulo in getIndicatorPosition never divides by zero.
     */
    private int mDataCount = 1;
    private int mTimeSpan = 3000;
    private boolean mCanScroll = true;
    private boolean mAutoFlow;
    private CircleFlowIndicator mIndicator;
    /** 当前项两侧各一项，键为相对位置 -1、0、1 */
    private final SparseArray<View> mChildren = new SparseArray<View>();
    /**
     * Maps each adapter position to its attached view; fillChildren uses it to hand the same view
     * back for the same position.
     */
    private final SparseArray<View> mPositions = new SparseArray<View>();
    private float mOffset, mDownX, mDownY;
    private boolean mDragging;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Any data change rebuilds the three views and clamps mCurrent if the list has shrunk.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };

    private final Runnable mFlipRunnable = new Runnable() {
        @Override
        public void run() {
            // A flip happens only when a next position exists, no drag is in progress and the view
            // has a width; the timer is posted again either way, so it keeps running at the last
            // item.
            if (mAdapter != null && mCurrent + 1 < mAdapter.getCount() && !mDragging && getWidth() > 0) {
                snapTo(1);
            }
            mHandler.postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // Clearing before fillChildren means no view from the previous adapter is offered as a
        // convertView to the new one.
        removeAllViewsInLayout();
        mChildren.clear();
        mPositions.clear();
        fillChildren();
    }

    @Override
    public View getSelectedView() {
        return mChildren.get(0);
    }

    @Override
    public void setSelection(int position) {
        // A running snap is cancelled first; its end handler then skips its step, so the new
        // position is not shifted afterwards.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Negative positions become 0; positions past the end are clamped to the last item inside
        // fillChildren.
        mCurrent = Math.max(0, position);
        mOffset = 0;
        fillChildren();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        mIndicator = indicator;
        indicator.setViewFlow(this);
    }

    /** 真实条目数，供指示器取模。 */
    public void setDataCount(int count) {
        // Values below 1 become 1, and the indicator is re-measured because its width depends on
        // this count.
        mDataCount = Math.max(1, count);
        if (mIndicator != null) {
            mIndicator.requestLayout();
            mIndicator.invalidate();
        }
    }

    int getDataCount() {
        return mDataCount;
    }

    int getIndicatorPosition() {
        // For example, with a data count of 3 and mCurrent at 7, dot 1 is marked.
        return mCurrent % mDataCount;
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public void setTimeSpan(int timeSpan) {
        mTimeSpan = timeSpan;
    }

    public void startAutoFlowTimer() {
        mAutoFlow = true;
        // Removing the callback first leaves exactly one pending flip, so repeated calls do not
        // stack timers.
        mHandler.removeCallbacks(mFlipRunnable);
        mHandler.postDelayed(mFlipRunnable, mTimeSpan);
    }

    public void stopAutoFlowTimer() {
        mAutoFlow = false;
        mHandler.removeCallbacks(mFlipRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer restarts after reattachment only if it was running; detaching removes the
        // pending flip but keeps mAutoFlow set.
        if (mAutoFlow) {
            startAutoFlowTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mFlipRunnable);
        super.onDetachedFromWindow();
    }

    /** 重新取当前项及两侧的视图，原先显示同一位置的视图作为 convertView 复用。 */
    private void fillChildren() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // For example, mCurrent 5 becomes 2 when the adapter shrinks to 3 items; with an empty
        // adapter mCurrent is left as it is.
        if (count > 0 && mCurrent >= count) {
            mCurrent = count - 1;
        }
        // The copy is taken before clearing so that old views can still be matched to their
        // positions.
        SparseArray<View> old = mPositions.clone();
        removeAllViewsInLayout();
        mChildren.clear();
        mPositions.clear();
        View[] converts = new View[3];
        // Views that already showed positions current-1 to current+1 are kept for the same
        // position; the old views left over serve as fallback convertViews for new positions.
        for (int d = -1; d <= 1; d++) {
            converts[d + 1] = old.get(mCurrent + d);
            old.remove(mCurrent + d);
        }
        for (int d = -1; d <= 1; d++) {
            int position = mCurrent + d;
            if (position < 0 || position >= count) {
                continue;
            }
            View convert = converts[d + 1];
            if (convert == null && old.size() > 0) {
                convert = old.valueAt(0);
                old.removeAt(0);
            }
            View child = mAdapter.getView(position, convert, this);
            LayoutParams lp = child.getLayoutParams();
            // Children without layout params get MATCH_PARENT both ways; addViewInLayout skips a
            // layout request per child, and one requestLayout follows at the end.
            addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT), true);
            // mChildren is keyed by relative slot -1, 0 or 1 for layout, and mPositions by adapter
            // position for reuse.
            mChildren.put(d, child);
            mPositions.put(position, child);
        }
        if (mIndicator != null) {
            mIndicator.invalidate();
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // When the height is not exact, the current item is measured unconstrained and its height
        // is used, capped for AT_MOST; every child then gets that same exact height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            View current = mChildren.get(0);
            if (current != null) {
                current.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                        ? Math.min(height, current.getMeasuredHeight()) : current.getMeasuredHeight();
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    private void layoutChildren() {
        int width = getWidth();
        for (int i = 0; i < mChildren.size(); i++) {
            // Slot -1 sits one width to the left, slot 0 at mOffset and slot 1 one width to the
            // right; with width 1080 and mOffset -300, slot 1 starts at 780.
            int x = mChildren.keyAt(i) * width + (int) mOffset;
            mChildren.valueAt(i).layout(x, 0, x + width, getHeight());
        }
        invalidate();
    }

    /** 动画滑到下一项（1）、上一项（-1）或回到当前项（0）。 */
    private void snapTo(final int direction) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The target offset is -direction*width: -width reveals the next item, +width the previous
        // one, and 0 returns to the current item.
        mAnimator = ValueAnimator.ofFloat(mOffset, -direction * getWidth()).setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                layoutChildren();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so this flag keeps a cancelled snap
                // from moving mCurrent.
                if (!canceled) {
                    mCurrent += direction;
                    mOffset = 0;
                    // After the move, the new current item sits in slot 0 with zero offset, which
                    // is where the animation left it, so the relayout shows no jump.
                    fillChildren();
                }
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // A drag starts only when the horizontal travel exceeds both the touch slop and
                // the vertical travel, so vertical gestures stay with the parent.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    startDrag(ev);
                }
                break;
        }
        return mDragging;
    }

    private void startDrag(MotionEvent ev) {
        mDragging = true;
        // Subtracting mOffset lets the drag continue from where an interrupted snap left the views
        // instead of jumping.
        mDownX = ev.getX() - mOffset;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Auto flow pauses during the drag; it is restarted on release if mAutoFlow is set.
        mHandler.removeCallbacks(mFlipRunnable);
        if (getParent() != null) {
            // This stops scrolling parents from taking over the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    startDrag(ev);
                }
                if (mDragging) {
                    float offset = ev.getX() - mDownX;
                    // No dragging past the first or last item: when there is no neighbour on the
                    // side being revealed, the offset stays 0.
                    if ((offset > 0 && mChildren.get(-1) == null) || (offset < 0 && mChildren.get(1) == null)) {
                        offset = 0;
                    }
                    mOffset = offset;
                    layoutChildren();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    int threshold = getWidth() / 4;
                    // The threshold is a quarter width: with width 1080 it is 270, so an offset of
                    // -300 goes to the next item and -200 snaps back.
                    snapTo(mOffset < -threshold ? 1 : mOffset > threshold ? -1 : 0);
                    if (mAutoFlow) {
                        startAutoFlowTimer();
                    }
                }
                break;
        }
        return true;
    }
}
