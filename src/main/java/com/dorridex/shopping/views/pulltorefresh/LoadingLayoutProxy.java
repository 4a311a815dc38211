/*
 * Holds the label and progress views of the header and footer loading bars and changes their text
 * as a pull moves through its states. A pull first shows the pull hint, then the release hint once
 * past the threshold, then the shared refreshing text with the progress view shown. Index 0 is the
 * header and 1 the footer, matching the Mode ordinals, so PULL_FROM_START drives the header and
 * PULL_FROM_END the footer.
 */
package com.dorridex.shopping.views.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorridex.shopping.R;

/**
 * 顶部与底部加载条的文字：按方向分别设置“下拉/上拉”和“松开”提示，刷新中提示两端共用。
 */
public class LoadingLayoutProxy {

    /**
     * Every array here is indexed by Mode.ordinal(): 0 is the header, 1 the footer.
     */
    private final TextView[] labels = new TextView[2];
    private final View[] progresses = new View[2];
    private final CharSequence[] pullLabels = new CharSequence[2];
    private final CharSequence[] releaseLabels = new CharSequence[2];
    private CharSequence refreshingLabel;

    /**
     * Both edge views must contain the label and progress ids; a missing one gives null, and reset
     * would then throw.
     */
    LoadingLayoutProxy(Context context, View header, View footer) {
        View[] edges = {header, footer};
        for (int i = 0; i < 2; i++) {
            labels[i] = (TextView) edges[i].findViewById(R.id.pull_to_refresh_label_tv);
            progresses[i] = edges[i].findViewById(R.id.pull_to_refresh_progress);
            releaseLabels[i] = context.getString(R.string.pull_to_refresh_release_label);
        }
        pullLabels[0] = context.getString(R.string.pull_to_refresh_pull_label);
        pullLabels[1] = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
        refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        // reset starts both bars with the pull text and the progress views hidden.
        reset();
    }

    /**
     * The setters only store the text; it appears on the next onPull or reset, not immediately.
     */
    public void setPullLabel(CharSequence label, PullToRefreshBase.Mode mode) {
        pullLabels[mode.ordinal()] = label;
    }

    public void setReleaseLabel(CharSequence label, PullToRefreshBase.Mode mode) {
        releaseLabels[mode.ordinal()] = label;
    }

    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    /** 两端回到“下拉/上拉”提示，隐藏进度。 */
    public void reset() {
        for (int i = 0; i < 2; i++) {
            labels[i].setText(pullLabels[i]);
            progresses[i].setVisibility(View.GONE);
        }
    }

    void onPull(PullToRefreshBase.Mode mode, boolean ready) {
        int i = mode.ordinal();
        // ready is true once the bar height reaches the threshold, so the text flips back to the
        // pull hint if the user drags back under it.
        labels[i].setText(ready ? releaseLabels[i] : pullLabels[i]);
    }

    void onRefreshing(PullToRefreshBase.Mode mode) {
        labels[mode.ordinal()].setText(refreshingLabel);
        progresses[mode.ordinal()].setVisibility(View.VISIBLE);
    }
}
