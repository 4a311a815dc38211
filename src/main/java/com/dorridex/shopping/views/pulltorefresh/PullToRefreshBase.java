/*
 * Lays out a header bar, the content view from createRefreshableView and a footer bar in one
 * vertical column, with both bars starting at zero height. Touch handling tracks a vertical drag
 * once the subclass reports the content at its top or bottom, and sets the matching bar to half
 * the drag distance. On release it either starts refreshing, which animates the bar to the
 * threshold and calls the listener, or animates the bar back to zero. mRefreshing holds the
 * refreshing end until onRefreshComplete clears it and collapses the bar; while it is set, no new
 * pull starts.
 */
package com.dorridex.shopping.views.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dorridex.shopping.R;

/**
 * 可上下拉刷新的容器：顶部到头时下拉（PULL_FROM_START）、底部到头时上拉（PULL_FROM_END），
 * 拉过阈值松开即进入刷新并回调 OnRefreshListener2，调用 onRefreshComplete 后收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final View[] mEdges = new View[2];
    private final LoadingLayoutProxy mProxy;
    /**
     * mThreshold is 60dp in pixels; at density 3 it is 180 px, which needs 360 px of finger travel
     * because the bar follows half the drag.
     */
    private final int mTouchSlop, mThreshold;
    private OnRefreshListener2<T> mListener;
    /**
     * mRefreshing is the end that is refreshing and mPulling the end being dragged; each is null
     * when idle.
     */
    private Mode mRefreshing, mPulling;
    private boolean mDirectReset, mScrollingWhileRefreshing;
    private float mDownY;
    private ValueAnimator mAnimator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);
        mEdges[0] = inflater.inflate(R.layout.pull_to_refresh_loading, this, false);
        mEdges[1] = inflater.inflate(R.layout.pull_to_refresh_loading, this, false);
        // createRefreshableView runs from within this superclass constructor, so fields of the
        // subclass are not yet initialized when it is called.
        mRefreshableView = createRefreshableView(context, attrs);
        // The header goes first, the content with weight 1 in the middle, and the footer last; the
        // zero heights hide the bars until setEdge grows them.
        addView(mEdges[0], new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mEdges[1], new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // The proxy is created after the bars are inflated because it looks up their label and
        // progress views.
        mProxy = new LoadingLayoutProxy(context, mEdges[0], mEdges[1]);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return mProxy;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public void setAllowOverScroll(boolean allow) {
        mRefreshableView.setOverScrollMode(allow ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /** true：刷新完成后立即收起；false：动画收起。 */
    public void setDirectReset(boolean directReset) {
        mDirectReset = directReset;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshing = enabled;
    }

    public void onRefreshComplete() {
        if (mRefreshing != null) {
            // The mode is saved and mRefreshing cleared before collapsing, so a new pull can be
            // detected straight away.
            Mode mode = mRefreshing;
            mRefreshing = null;
            mProxy.reset();
            // The bar animates back unless setDirectReset(true) asked for an instant collapse.
            moveEdge(mode, 0, !mDirectReset);
        }
    }

    private void startRefreshing(Mode mode) {
        // A second refresh while one is running is ignored, so the listener is called once per
        // refresh.
        if (mRefreshing != null) {
            return;
        }
        mRefreshing = mode;
        mProxy.onRefreshing(mode);
        // While refreshing, the bar is held open at exactly the threshold height, whatever height
        // the finger reached.
        moveEdge(mode, mThreshold, true);
        if (mListener != null) {
            if (mode == Mode.PULL_FROM_START) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
    }

    private void setEdge(Mode mode, int height) {
        View edge = mEdges[mode.ordinal()];
        LayoutParams lp = (LayoutParams) edge.getLayoutParams();
        lp.height = height;
        edge.setLayoutParams(lp);
    }

    private void moveEdge(final Mode mode, int height, boolean animate) {
        // Any running bar animation is cancelled first, so two animators never write bar heights
        // at the same time.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!animate) {
            setEdge(mode, height);
            return;
        }
        // The animation runs from the bar's current height, for example from 250 px down to 180 px
        // over 200 ms when a refresh starts after an overpull.
        mAnimator = ValueAnimator.ofInt(mEdges[mode.ordinal()].getLayoutParams().height, height).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setEdge(mode, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** 手指移动超过 touchSlop 且列表到头时开始拉动。 */
    private void detectPull(MotionEvent ev) {
        // dy is positive for a downward drag; it must exceed touchSlop in that direction, and the
        // content must be at the matching end.
        float dy = ev.getY() - mDownY;
        if (mRefreshing == null && dy > mTouchSlop && isReadyForPullStart()) {
            mPulling = Mode.PULL_FROM_START;
        } else if (mRefreshing == null && dy < -mTouchSlop && isReadyForPullEnd()) {
            mPulling = Mode.PULL_FROM_END;
        }
        if (mPulling != null) {
            // Moving the origin to the detection point makes the bar grow from zero instead of
            // jumping by the slop distance.
            mDownY = ev.getY();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, every touch is taken from the content unless scrolling during a
        // refresh was enabled.
        if (mRefreshing != null && !mScrollingWhileRefreshing) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == null) {
            detectPull(ev);
        }
        // The gesture is intercepted only once a pull has been detected, so ordinary scrolls stay
        // with the content view.
        return mPulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == null) {
                    detectPull(ev);
                }
                if (mPulling != null) {
                    // The sign flips for PULL_FROM_END so an upward drag gives a positive
                    // distance; the bar gets half of it and never less than 0, so 300 px upward
                    // gives a 150 px footer.
                    float d = (ev.getY() - mDownY) * (mPulling == Mode.PULL_FROM_START ? 1 : -1);
                    int height = (int) Math.max(0, d / 2);
                    setEdge(mPulling, height);
                    mProxy.onPull(mPulling, height >= mThreshold);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Mode mode = mPulling;
                mPulling = null;
                if (mode != null) {
                    // The bar's current height decides the outcome, not the last finger position:
                    // at or above the threshold it refreshes, below it collapses.
                    if (mEdges[mode.ordinal()].getLayoutParams().height >= mThreshold) {
                        startRefreshing(mode);
                    } else {
                        mProxy.reset();
                        moveEdge(mode, 0, true);
                    }
                }
                break;
        }
        // Always returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
