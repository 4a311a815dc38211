/*
 * Holds one tab of the discovery page: the title to display, the tag id, and the Fragment that
 * shows that tab's list; all three are fixed once constructed and only read afterwards.
 */
package com.dorridex.shopping.bean.discovery;

import android.support.v4.app.Fragment;

/**
 * 发现页的一个标签页：标题、标签编号和列表 Fragment
 */
public class DiscoveryTab {
    private String title;
    private String id;
    private Fragment fragment;

    public DiscoveryTab(String title, String id, Fragment fragment) {
        this.title = title;
        this.id = id;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
