package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.ShoppingCartListView;
import com.dorridex.shopping.bean.ShoppingCartSubBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.HashMap;

/**
 * 两小时商城 / 外卖购物车中的一项：数量加一、减一、删除
 */
public class CartItemPresenter2 extends BasePresenter {

    public void increase(final ShoppingCartSubBean bean, String busiType) {
        change(bean, busiType, "1", new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                ((ShoppingCartListView) view).onIncreased(value.isSuccess(), value.getDescription(), bean);
            }
        });
    }

    public void reduce(final ShoppingCartSubBean bean, String busiType) {
        change(bean, busiType, "-1", new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                ((ShoppingCartListView) view).onDecreased(value.isSuccess(), value.getDescription(), bean);
            }
        });
    }

    public void delete(final ShoppingCartSubBean bean, String busiType) {
        change(bean, busiType, null, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                ((ShoppingCartListView) view).onDeleted(value.isSuccess(), value.getDescription(), bean);
            }
        });
    }

    /**
     * change 为 null 时删除该项
     */
    private void change(ShoppingCartSubBean bean, String busiType, String change,
                        final ResponseCallback<StringDataBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("skuId", bean.getSkuId());
        params.put("busiType", busiType);
        if (change != null) {
            params.put("change", change);
        }
        view.showLoading();
        post(change == null ? ApiConstants.TWO_HOUR_CART_DELETE : ApiConstants.TWO_HOUR_CART_UPDATE, params,
                new ResponseCallback<StringDataBean>() {
                    @Override
                    public void onSuccess(StringDataBean value) {
                        view.hideLoading();
                        if (!value.isSuccess()) {
                            view.showToast(value.getDescription());
                        }
                        callback.onSuccess(value);
                    }
                });
    }
}
