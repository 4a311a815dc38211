package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.AdView;
import com.dorridex.shopping.bean.AdItem;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 首页广告轮播
 */
public class AdPresenter extends BasePresenter {

    public void loadAds() {
        get(ApiConstants.HOME_ADS, null, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    ArrayList<AdItem> ads = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<AdItem>>() {
                            }.getType());
                    ((AdView) view).onAdsLoaded(ads);
                }
            }
        });
    }
}
