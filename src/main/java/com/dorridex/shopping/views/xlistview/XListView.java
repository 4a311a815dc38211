/*
 * A ListView with pull-to-refresh and load-more. The header content's layout height is the only
 * record of how far the user has pulled: touch moves grow or shrink it, and on release it either
 * starts a refresh (held open at full height) or springs back through a ValueAnimator. A footer
 * click, a fling that comes to rest at the bottom, or an upward drag at the bottom leads to
 * startLoadMore. Both start paths set a busy flag before calling the listener, and the host clears
 * it with stopRefresh or stopLoadMore.
 */
package com.dorridex.shopping.views.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.shopping.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部占第 0 行，所以条目位置比数据下标大 1。
 * 下拉超过头部高度后松开触发 onRefresh；滑到底部、继续上拉或点击底部触发 onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Implemented by the host. While a start call's busy flag stays set, further triggers of that
     * kind are ignored, so the host must answer each callback with the matching stop method.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this before it is added to the header height, so a 90 px drag
     * adds 50 px of header and the pull feels damped.
     */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener mListener;
    private final View mHeaderContent;
    private final TextView mHeaderHint, mHeaderTime;
    private final View mHeaderProgress;
    private final View mFooterContent;
    private final TextView mFooterHint;
    private final View mFooterProgress;
    /**
     * Full header height in pixels, 60 dp times the screen density: 120 px at density 2. Pulling
     * past it arms a refresh, and half of it (60 px there) is the upward pull that triggers load
     * more.
     */
    private final int mHeaderHeight;
    private boolean mPullRefreshing, mPullLoading, mPullLoadEnable;
    /**
     * mLastY is -1 between gestures. mPullUp sums the upward travel made while the list already
     * shows its last row, and is reset on down and on release.
     */
    private float mLastY = -1, mPullUp;
    /**
     * The previous scroll state, kept so only the change into idle is acted on.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * The running header animation, kept so a new one can cancel it and so header drags are
     * ignored while it runs.
     */
    private ValueAnimator mAnimator;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_tv);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time_tv);
        mHeaderProgress = header.findViewById(R.id.xlistview_header_progress);
        addHeaderView(header, null, false);
        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_tv);
        mFooterProgress = footer.findViewById(R.id.xlistview_footer_progress);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer content stays hidden by setPullLoadEnable(false) until the host enables
        // loading.
        addFooterView(footer, null, false);
        setPullLoadEnable(false);
        // Registered through super so fling ends reach onScrollStateChanged. A host call to
        // setOnScrollListener would replace this listener.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Shows or hides the footer content. The hint and spinner are reset only when no load is
     * running, so toggling during a load keeps the loading look for stopLoadMore to clear.
     */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
        if (!mPullLoading) {
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
            mFooterProgress.setVisibility(GONE);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
        mHeaderTime.setVisibility(VISIBLE);
    }

    /**
     * Does nothing when no refresh is running. Clearing the flag first lets the collapse
     * animation's height updates drive the header hint again.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderProgress.setVisibility(GONE);
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
            animateHeaderTo(0);
        }
    }

    /**
     * Only the footer text and spinner change here; the footer never changes size, so there is
     * nothing to animate.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterProgress.setVisibility(GONE);
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * The guard keeps a second release during a refresh from calling onRefresh again. While the
     * flag is set, release and stop keep the header at full height.
     */
    private void startRefresh() {
        if (mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        animateHeaderTo(mHeaderHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * Footer clicks, fling ends and upward pulls all come here. Nothing starts while loading is
     * disabled, a load is running, or a refresh is running.
     */
    private void startLoadMore() {
        if (!mPullLoadEnable || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        mFooterProgress.setVisibility(VISIBLE);
        mFooterHint.setText(R.string.xlistview_footer_hint_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int headerHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    /**
     * Clamped at 0 so dragging up cannot make the height negative. When not refreshing, the hint
     * shows the ready text only above full height: 121 px against 120 is ready, 120 is not.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
        if (!mPullRefreshing) {
            mHeaderHint.setText(lp.height > mHeaderHeight ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
    }

    /**
     * Any running animation is cancelled before a new one starts from the current height, so two
     * animators never write the layout params at once. Each animation lasts 200 ms.
     */
    private void animateHeaderTo(int height) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(headerHeight(), height).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * getCount includes the header and footer rows, so this is true once the footer row is
     * visible.
     */
    private boolean atBottom() {
        return getLastVisiblePosition() >= getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no down seen here starts its delta from this event instead of from
                // -1.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header is dragged only while row 0 is visible, and only when it is already
                // open or the finger moves down, and not while it animates. Returning true keeps
                // ListView from scrolling the rows at the same time.
                if (getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)
                        && (mAnimator == null || !mAnimator.isRunning())) {
                    setHeaderHeight((int) (headerHeight() + dy / PULL_RATIO));
                    // Keeps row 0 pinned at the top while the header changes height.
                    setSelection(0);
                    return true;
                }
                // Only upward moves (negative dy) made at the bottom count toward load more.
                if (atBottom() && dy < 0) {
                    mPullUp -= dy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // Release: a header pulled past full height starts a refresh; otherwise it returns
                // to full height during a refresh, or to 0.
                if (getFirstVisiblePosition() == 0 && headerHeight() > 0) {
                    if (!mPullRefreshing && headerHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        animateHeaderTo(mPullRefreshing ? mHeaderHeight : 0);
                    }
                }
                // With mHeaderHeight 120, more than 60 px of upward pull that ends at the bottom
                // starts a load.
                if (mPullUp > mHeaderHeight / 2f && atBottom()) {
                    startLoadMore();
                }
                mPullUp = 0;
                break;
        }
        // Down, up and non-header moves still reach ListView, so scrolling, flings and clicks keep
        // working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling or scroll settling into idle at the bottom loads more. Repeated idle reports do
        // not trigger it.
        if (scrollState == SCROLL_STATE_IDLE && mScrollState != SCROLL_STATE_IDLE && atBottom()) {
            startLoadMore();
        }
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
