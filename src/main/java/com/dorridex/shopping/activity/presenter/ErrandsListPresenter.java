/*
 * Loads one page of the user's errand orders. It splits the data object into the ErrandsBean list
 * plus the current and total page numbers, all passed to an ErrandsListView in one call.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.ErrandsListView;
import com.dorridex.shopping.bean.ErrandsBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的跑腿订单（分页）。失败时回调 hideLoading 和 onLoadEnd
 */
public class ErrandsListPresenter extends BasePresenter {

    public void loadErrandsList(int page, String pageSize) {
        HashMap<String, String> params = new HashMap<>();
        // The page is sent as its decimal text, e.g. 1 becomes "1".
        params.put("page", String.valueOf(page));
        params.put("pageSize", pageSize);
        get(ApiConstants.ERRANDS_LIST, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                if (value.isSuccess()) {
                    Gson gson = new Gson();
                    // data must contain list, page and totalPages, since getAsInt on a missing key
                    // throws. Unlike the comment list, no total count is read.
                    JsonObject data = gson.fromJson(value.getData(), JsonObject.class);
                    ArrayList<ErrandsBean> list = gson.fromJson(data.get("list"),
                            new TypeToken<ArrayList<ErrandsBean>>() {
                            }.getType());
                    ((ErrandsListView) view).onDataLoaded(data.get("page").getAsInt(),
                            data.get("totalPages").getAsInt(), list);
                } else {
                    // Only the failure path calls hideLoading and onLoadEnd; success calls neither
                    // here.
                    view.showToast(value.getDescription());
                    view.hideLoading();
                    view.onLoadEnd();
                }
            }
        });
    }
}
