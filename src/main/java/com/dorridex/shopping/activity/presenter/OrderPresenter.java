/*
 * Handles the order list and order actions. loadOrders decodes a page into the nested OrderPage.
 * Cancel, confirm and refund share changeStatus, which posts the order number and reports through
 * onStatusChanged. submitOrder posts a group-meal cart and passes the returned order number to a
 * FeeCallback. Status-change failures go through showFailure, which picks a dialog for an
 * OrderListView; other failures use a plain toast.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.contract.ViewContract;
import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.FeeCallback;
import com.dorridex.shopping.activity.view.OrderActionView2;
import com.dorridex.shopping.activity.view.OrderListView;
import com.dorridex.shopping.bean.OrderBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单：按状态分页查询、取消、确认、退款、去支付，以及团餐下单
 */
public class OrderPresenter extends BasePresenter {

    /**
     * 订单分页结果
     */
    static class OrderPage {
        /**
         * Gson fills these fields by name from the data object, so the reply keys must be page,
         * totalPage and list.
         */
        int page;
        int totalPage;
        /**
         * Gson builds OrderPage through its default constructor, so this initializer runs. A reply
         * without a list key therefore leaves an empty list rather than null.
         */
        ArrayList<OrderBean> list = new ArrayList<OrderBean>();
    }

    /**
     * @param status 订单状态，"" 为全部
     */
    public void loadOrders(int page, String pageSize, String status) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The page is sent as text, e.g. 2 becomes "2".
        params.put("page", String.valueOf(page));
        params.put("pageSize", pageSize);
        // The status key is sent even when its value is "".
        params.put("status", status);
        get(ApiConstants.ORDER_LIST, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    // data decodes straight into OrderPage without an intermediate JsonObject.
                    OrderPage result = new Gson().fromJson(bean.getData(), OrderPage.class);
                    ((OrderActionView2) view).showOrders(result.page, result.totalPage, result.list);
                } else {
                    view.showToast(bean.getDescription());
                    // Failure calls onLoadEnd but not hideLoading; success calls neither here.
                    view.onLoadEnd();
                }
            }
        });
    }

    public void cancelOrder(String orderNo) {
        changeStatus(ApiConstants.ORDER_CANCEL, orderNo);
    }

    public void confirmOrder(String orderNo) {
        changeStatus(ApiConstants.ORDER_CONFIRM, orderNo);
    }

    /**
     * Uses the same refund endpoint as OrderDetailPresenter.applyRefund but reports through
     * onStatusChanged, including on failure.
     */
    public void applyRefund(String orderNo) {
        changeStatus(ApiConstants.ORDER_REFUND, orderNo);
    }

    /**
     * 待支付的订单去支付：订单号交给支付界面
     */
    public void requestPay(OrderBean bean) {
        ((OrderActionView2) view).goPay(bean.getOrderNo(), bean);
    }

    /**
     * 团餐下单：cartJson 为 [{"reserveGoodsId","buyNum"}]，couponIds 为优惠券 id 的 JSON 数组；
     * 结果为要支付的订单号，无需支付时为空
     */
    public void submitOrder(String cartJson, String couponIds) {
        // Both JSON strings are passed through unchanged; this method neither builds nor checks
        // them.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cartJson", cartJson);
        params.put("couponIds", couponIds);
        // Loading is shown before the post and cleared first in the callback, on both outcomes.
        view.showLoading();
        post(ApiConstants.TC_ORDER_SUBMIT, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                view.hideLoading();
                // The order number in data goes to FeeCallback.onOrderSubmitted as raw text. On
                // failure only a toast is shown.
                if (bean.isSuccess()) {
                    ((FeeCallback) view).onOrderSubmitted(bean.getData());
                } else {
                    view.showToast(bean.getDescription());
                }
            }
        });
    }

    /**
     * Shared by cancelOrder, confirmOrder and applyRefund. It shows loading and posts only orderNo
     * to the given URL.
     */
    private void changeStatus(String url, String orderNo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderNo", orderNo);
        view.showLoading();
        post(url, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                view.hideLoading();
                if (!bean.isSuccess()) {
                    // The failure message is shown before onStatusChanged(false). onStatusChanged
                    // runs on both outcomes, so the view always learns the result.
                    showFailure(view, bean.getDescription());
                }
                ((OrderActionView2) view).onStatusChanged(bean.isSuccess());
            }
        });
    }

    /**
     * 订单列表用对话框提示失败原因，其他界面用 Toast
     */
    static void showFailure(ViewContract view, String message) {
        // Static, so it uses the view passed in rather than a field. An OrderListView gets
        // showConfirm with the message; any other view gets a toast.
        if (view instanceof OrderListView) {
            ((OrderListView) view).showConfirm(message);
        } else {
            view.showToast(message);
        }
    }
}
