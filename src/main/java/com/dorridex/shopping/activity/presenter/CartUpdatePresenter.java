/*
 * Routes the outcome of inherited cart-item changes to the matching CartUpdateView callback.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.view.CartUpdateView;
import com.dorridex.shopping.bean.ShoppingCartSubBean;

/**
 * 团餐购物车界面中的一项：数量加一、减一、移除，结果交给 CartUpdateView
 */
public class CartUpdatePresenter extends CartItemPresenter {

    /**
     * Delegates to the inherited delete. Its outcome comes back through onChanged as an action
     * that is neither INCREASE nor DECREASE.
     */
    public void remove(ShoppingCartSubBean item) {
        delete(item);
    }

    @Override
    protected void onChanged(int action, boolean success, String msg, ShoppingCartSubBean item) {
        CartUpdateView cartView = (CartUpdateView) view;
        // Any action other than INCREASE or DECREASE is reported as a removal, so a new action
        // code would land in onRemoved.
        if (action == INCREASE) {
            cartView.onIncreased(success, msg, item);
        } else if (action == DECREASE) {
            cartView.onDecreased(success, msg, item);
        } else {
            cartView.onRemoved(success, msg, item);
        }
    }
}
