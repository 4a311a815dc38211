/*
 * Loads one product's detail for either the two-hour mall or takeaway, and hands the decoded
 * GoodDetailTH to a CommentListView2.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.CommentListView2;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.twohour.GoodDetailTH;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 两小时商城 / 外卖的商品详情（id 为菜单中的 reserveGoodsId）
 */
public class GoodsDetailPresenter extends BasePresenter {

    /**
     * Both public methods hit the same endpoint. Only the busiType value differs: "TWO_HOURS"
     * here, "TAKEAWAY" for takeout.
     */
    public void loadTwoHourGoodsDetail(String id) {
        loadDetail(id, "TWO_HOURS");
    }

    public void loadTakeoutGoodsDetail(String id) {
        loadDetail(id, "TAKEAWAY");
    }

    private void loadDetail(String id, String busiType) {
        HashMap<String, String> params = new HashMap<>();
        // The id is sent under the key goodsId.
        params.put("goodsId", id);
        params.put("busiType", busiType);
        get(ApiConstants.TWO_HOUR_GOODS_DETAIL, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                // Here data decodes to a single object, not a list.
                if (value.isSuccess()) {
                    ((CommentListView2) view).showGoodDetail(new Gson().fromJson(value.getData(), GoodDetailTH.class));
                } else {
                    view.showToast(value.getDescription());
                }
            }
        });
    }
}
