/*
 * Supplies a ListView as the refreshable content and tells the base class when that list sits
 * fully at its top or bottom, which is when a pull may start. An empty list counts as being at
 * both ends.
 */
package com.dorridex.shopping.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 包着一个 ListView 的上下拉刷新控件。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // 列表属性（分割线等）写在本控件上，由内部 ListView 读取；id 另设，以免与本控件重复
        ListView list = new ListView(context, attrs);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        // The list is ready at the top when the first adapter item is on screen and its top edge
        // is not above the top padding; an empty adapter is always ready.
        return list.getCount() == 0
                || (list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        View last = list.getChildAt(list.getChildCount() - 1);
        // The list is ready at the bottom when the last adapter item is visible and its bottom
        // fits within the list height minus the bottom padding.
        return list.getCount() == 0 || (list.getLastVisiblePosition() == list.getCount() - 1 && last != null
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }
}
