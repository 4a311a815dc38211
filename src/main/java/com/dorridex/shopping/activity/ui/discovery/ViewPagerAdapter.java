package com.dorridex.shopping.activity.ui.discovery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dorridex.shopping.bean.discovery.DiscoveryTab;

import java.util.ArrayList;

/**
 * The Class ViewPagerAdapter.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	/** The tabs. */
	private ArrayList<DiscoveryTab> tabs = new ArrayList<DiscoveryTab>();

	/**
	 * Instantiates a new view pager adapter.
	 *
	 * @param fm
	 *            the fm
	 * @param tabs
	 *            the tabs
	 */
	public ViewPagerAdapter(FragmentManager fm, ArrayList<DiscoveryTab> tabs) {
		super(fm);
		// The caller's list itself is kept, not copied, so changes to it change getCount once the
		// adapter is notified.
		this.tabs = tabs;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return tabs.get(position).getTitle();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		return tabs.get(position).getFragment();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return tabs.size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return (Fragment) super.instantiateItem(container, position);
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
	 */
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
		// changes to the tabs show up, at the cost of recreating all pages.
		return POSITION_NONE;
	}
}
