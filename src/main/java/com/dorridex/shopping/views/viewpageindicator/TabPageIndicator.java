/*
 * A horizontally scrollable row of text tabs built from a ViewPager's adapter. setViewPager
 * registers for page changes and builds the tabs, and clicking a tab sets the pager's item. Each
 * page selection marks the matching tab and smooth-scrolls the row to centre it.
 * notifyDataSetChanged has to be called again whenever the page count or titles change, because
 * nothing else rebuilds the tabs.
 */
package com.dorridex.shopping.views.viewpageindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorridex.shopping.R;

/**
 * ViewPager 的标签栏：标签文字取自适配器的 getPageTitle，点标签翻页，翻页时选中对应标签。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private int mSelectedIndex;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport, with weight 1 on each tab, spreads the tabs over the full width
        // when they fit and still allows scrolling when they do not.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** 按适配器当前的页数与标题重建标签。 */
    public void notifyDataSetChanged() {
        // All old tabs are discarded, so each call rebuilds the row from scratch.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            // A final copy of the loop index is kept for the click listener.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(getResources().getColorStateList(R.color.tab_page_indicator_text));
            tab.setBackgroundResource(R.drawable.tab_page_indicator_bg);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        // The selection is applied again from the pager because the rebuilt tabs start unselected;
        // with no pager, index 0 is used.
        setCurrentItem(mViewPager == null ? 0 : mViewPager.getCurrentItem());
        requestLayout();
    }

    private void setCurrentItem(int index) {
        mSelectedIndex = index;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            // setSelected drives the state-list text color and background given to each tab.
            mTabLayout.getChildAt(i).setSelected(i == index);
        }
        final View tab = mTabLayout.getChildAt(index);
        if (tab != null) {
            // The scroll is posted so it runs after layout, when tab positions and widths are
            // known; a tab at left 600 with width 200 in a 1000-wide row scrolls to 600 - 400 =
            // 200.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // This is skipped when the tab is already selected, for example after notifyDataSetChanged
        // has marked it.
        if (position != mSelectedIndex) {
            setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
