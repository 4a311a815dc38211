/*
 * Shows a paged order list with pull-to-refresh and load-more, and sends each order's cancel, pay,
 * refund and confirm actions to two presenters. initViews creates the presenters and the list,
 * loadData binds an adapter over the shared orders list and wires the action callbacks, and
 * onResume then asks for the first page. Each page comes back through showOrders, which replaces
 * or extends the list and stores the next page number for the following load-more. A successful
 * order action or refund reloads from the first page, and the loading flag lets only one refresh
 * or load-more run until finishLoading clears it.
 */
package com.dorridex.shopping.activity.ui.fragment;

import android.content.Context;
import android.view.View;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.activity.adapter.OrderListAdapter;
import com.dorridex.shopping.activity.presenter.RefundPresenter;
import com.dorridex.shopping.activity.presenter.OrderPresenter;
import com.dorridex.shopping.activity.view.OrderListView;
import com.dorridex.shopping.activity.view.OrderActionView2;
import com.dorridex.shopping.activity.ui.BaseFragment;
import com.dorridex.shopping.activity.ui.PayActivity;
import com.dorridex.shopping.bean.OrderBean;
import com.dorridex.shopping.function.dialog.ConfirmDialog;
import com.dorridex.shopping.views.EmptyViewLayout;
import com.dorridex.shopping.views.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 订单列表
 */

public class OrderListFragment extends BaseFragment implements View.OnClickListener, OrderListView, OrderActionView2, XListView.IXListViewListener {

    private XListView listView;

    private ArrayList<OrderBean> orders = new ArrayList<OrderBean>();

    private EmptyViewLayout emptyView;
    private OrderListAdapter adapter;
    private OrderPresenter orderPresenter;


    private RefundPresenter refundPresenter;

    private int totalPage;
    private String filter = "";
    /**
     * The filter is sent with every later loadOrders call; concatenating with "" means a null
     * argument is stored as the text "null".
     */
    public void setFilter(String filter){
        this.filter = ""+filter;
        LogUtil.getInstance().debug("test",this.filter);
    }
    @Override
    public void initViews(Context context, View fragmentView) {
        // Both presenters must exist before onResume and the adapter callbacks call them, so they
        // are created first in initViews.
        orderPresenter = new OrderPresenter();
        addComponent(orderPresenter);

        refundPresenter = new RefundPresenter();
        addComponent(refundPresenter);

        listView = (XListView) fragmentView.findViewById(R.id.listview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);

        emptyView = (EmptyViewLayout) fragmentView.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        // The empty view starts in state 0 and is switched to state 3 only when no network is
        // available.
        emptyView.setState(0);
        // 无网络时显示对应状态
        if (!StringUtils.isNetworkAvailable(activityContext)) {
            emptyView.setState(3);
        }

    }


    @Override
    public void bindListeners() {
        super.bindListeners();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    @Override
    public void loadData() {

        // The adapter wraps the same orders list that showOrders changes in place, so
        // notifyDataSetChanged is enough to refresh it.
        adapter = new OrderListAdapter(activityContext, orders);
        listView.setAdapter(adapter);

        adapter.setOrderActionListener(new OrderListAdapter.OrderActionListener() {
            @Override
            public void onCancel(OrderBean bean) {
                orderPresenter.cancelOrder(bean.getOrderNo());
            }

            @Override
            public void onPay(OrderBean bean) {
                orderPresenter.requestPay(bean);
            }

            @Override
            public void onRefund(OrderBean bean) {
                refundPresenter.refund(bean.getOrderNo());
            }

            @Override
            public void onConfirm(OrderBean bean) {
                orderPresenter.confirmOrder(bean.getOrderNo());
            }
        });
    }

    @Override
    public void logMessage(Object msg) {

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_list;
    }


    @Override
    public void showOrders(int page, int totalPage, ArrayList<OrderBean> orders) {
        finishLoading();

        // The page after the one received is stored for load-more. For example, page 1 of 3 stores
        // 2, and since 2 ≤ 3 load-more stays on; page 3 of 3 stores 4, which is greater than 3, so
        // load-more is turned off.
        this.page = page + 1;
        this.totalPage = totalPage;
        if (this.page > totalPage) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }

        // The incoming page, not the stored one, is compared: the first page replaces the list and
        // any later page is appended.
        if (page == firstPage) {
            this.orders.clear();
        }

        this.orders.addAll(orders);
        adapter.notifyDataSetChanged();
        // State 2 is set only when the combined list is empty after the merge, not when just one
        // later page comes back empty.
        if (this.orders.isEmpty()) {
            emptyView.setState(2);
        }
    }

    @Override
    public void onStatusChanged(boolean success) {
        // A failed action leaves the list as it is; a success reloads from the first page so the
        // changed status shows.
        if (success) {
            showToast("操作成功");
            loadOrders(true);
        }
    }

    @Override
    public void goPay(String payType, OrderBean orderBean) {
        // The order's reqPrice string is turned into a float for PayActivity.
        PayActivity.start(activityContext, payType, StringUtils.toFloat(orderBean.getReqPrice()));
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {
        // A failed load also clears the loading flag, so a new pull can start, and sets the empty
        // view to state 3.
        finishLoading();
        emptyView.setState(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first page, so changes made on another screen, such as a
        // payment opened by goPay, appear on return.
        loadOrders(true);
    }

    private int firstPage = 1;

    private int page = firstPage;

    /**
     * The page size is kept as a string because the presenter takes it in that form.
     */
    private String pageSize = "10";

    private void loadOrders(boolean isReset) {
        emptyView.setState(0);

        // A reset always asks for firstPage; otherwise the next page stored by showOrders is
        // used.
        orderPresenter.loadOrders(isReset ? firstPage : page, pageSize, filter);
    }



    /**
     * Keeps pull-to-refresh and load-more from overlapping. It is set by those two callbacks and
     * cleared only in finishLoading.
     */
    private boolean loading = false;

    @Override
    public void onLoadMore() {

        // A load-more that arrives while a refresh or an earlier load-more is running is dropped,
        // not queued.
        if (!loading) {
            loading = true;
            loadOrders(false);
        }
    }

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Both the refresh and the load-more indicators are stopped, whichever one started the load,
     * and the refresh time is set to the current local time.
     */
    public void finishLoading() {
        loading = false;
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(dateFormat.format(new Date()));
    }

    @Override
    public void onRefresh() {

        if (!loading) {
            loading = true;
            loadOrders(true);
        }
    }

    @Override
    public void showConfirm(String title) {
        new ConfirmDialog(activityContext, title).show();
    }


    @Override
    public void onRefundResult(boolean success) {
        if (success) {
            showToast("操作成功");
            loadOrders(true);
        }
    }

}
