/*
 * Callback delivering the loaded ad items for the carousel.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.AdItem;

import java.util.ArrayList;

/**
 * 广告轮播
 */
public interface AdView {

    void onAdsLoaded(ArrayList<AdItem> adItems);
}
