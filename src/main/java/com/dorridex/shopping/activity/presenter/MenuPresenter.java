/*
 * Loads a merchant's menu for the two-hour mall or takeaway. The data object carries categories
 * and goods arrays, both decoded with one Gson instance. The two lists are passed together to
 * GoodsView.onMenuLoaded.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.GoodsView;
import com.dorridex.shopping.bean.MenuClassBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.menu.MenuReserveBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 两小时商城 / 外卖商家的菜单：分类和按分类排好的商品
 */
public class MenuPresenter extends BasePresenter {

    /**
     * Both public methods use the same endpoint and differ only in busiType, "TWO_HOURS" or
     * "TAKEAWAY".
     */
    public void loadTwoHourMenu(String shopId) {
        loadMenu(shopId, "TWO_HOURS");
    }

    public void loadTakeawayMenu(String shopId) {
        loadMenu(shopId, "TAKEAWAY");
    }

    private void loadMenu(String shopId, String busiType) {
        HashMap<String, String> params = new HashMap<>();
        // The shop id is sent under the key merchantId.
        params.put("merchantId", shopId);
        params.put("busiType", busiType);
        get(ApiConstants.TWO_HOUR_MENU, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                if (value.isSuccess()) {
                    Gson gson = new Gson();
                    // data must be a JSON object. If categories or goods is missing, data.get
                    // returns null and Gson returns null for that list, so the view can receive a
                    // null list.
                    JsonObject data = gson.fromJson(value.getData(), JsonObject.class);
                    ArrayList<MenuClassBean> categories = gson.fromJson(data.get("categories"),
                            new TypeToken<ArrayList<MenuClassBean>>() {
                            }.getType());
                    // Categories are decoded before goods, but both reach the view in a single
                    // call, so the view never gets one without the other.
                    ArrayList<MenuReserveBean> goods = gson.fromJson(data.get("goods"),
                            new TypeToken<ArrayList<MenuReserveBean>>() {
                            }.getType());
                    ((GoodsView) view).onMenuLoaded(categories, goods);
                } else {
                    view.showToast(value.getDescription());
                }
            }
        });
    }
}
