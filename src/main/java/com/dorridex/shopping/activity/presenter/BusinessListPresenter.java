package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.BusinessListView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.twohour.BusinessBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收货地址附近某类（busiType）商家的分页列表，可按关键字搜索。失败时回调 hideLoading 和 onLoadEnd
 */
public class BusinessListPresenter extends BasePresenter {

    public void requestBusinesses(int page, String pageSize, String addressId, String busiType, String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", pageSize);
        params.put("addressId", addressId);
        params.put("busiType", busiType);
        params.put("keyword", keyword);
        get(ApiConstants.TWO_HOUR_MERCHANT_LIST, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                if (value.isSuccess()) {
                    Gson gson = new Gson();
                    JsonObject data = gson.fromJson(value.getData(), JsonObject.class);
                    ArrayList<BusinessBean> list = gson.fromJson(data.get("list"),
                            new TypeToken<ArrayList<BusinessBean>>() {
                            }.getType());
                    ((BusinessListView) view).onBusinessesLoaded(data.get("page").getAsInt(),
                            data.get("totalPages").getAsInt(), list);
                } else {
                    view.showToast(value.getDescription());
                    view.hideLoading();
                    view.onLoadEnd();
                }
            }
        });
    }
}
