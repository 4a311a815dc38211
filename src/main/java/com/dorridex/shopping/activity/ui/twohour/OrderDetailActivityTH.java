/*
 * Shows one order's goods, total, delivery or pickup details and status, and offers refund and
 * comment actions. The order id comes from the "orderId" extra, and the detail is reloaded through
 * OrderDetailPresenter on every onResume. showOrderDetail refills the goods list, recomputes the
 * total, requests merchant info for showMerchant, and sets layouts and buttons from the delivery
 * type and status. The refund and comment actions use orderNo, which only a loaded detail sets.
 * onRefundResult reloads the detail so the screen reflects the server's new status.
 */
package com.dorridex.shopping.activity.ui.twohour;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.activity.adapter.OrderGoodsAdapter;
import com.dorridex.shopping.activity.presenter.MerchantPresenter;
import com.dorridex.shopping.activity.presenter.OrderDetailPresenter;
import com.dorridex.shopping.activity.view.MerchantView;
import com.dorridex.shopping.activity.view.OrderActionView;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.bean.MerchantBean;
import com.dorridex.shopping.bean.OrderSubBean;
import com.dorridex.shopping.bean.twohour.OrderDetailBeanTW;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class OrderDetailActivityTH extends BaseActivity implements View.OnClickListener, MerchantView, OrderActionView {

    //==============================================================================================private Fields
    private View commentButton;
    private ListView listView;
    private TextView menuNameText;
    private TextView moneyText;
    private TextView addressText;
    private TextView nameText;
    private TextView deliveryFeeText;
    private TextView getTimeText;
    private TextView merchantAddressText;
    private TextView merchantPhoneText;
    private TextView orderStatusText;
    private TextView orderIdText;
    private TextView createTimeText;
    private TextView remarkText;
    private TextView statusText;

    /**
     * locationLayout is shown for delivery type "SJ" and ownerGetLayout for any other type;
     * applyRefundButton's visibility follows the status.
     */
    private View ownerGetLayout, locationLayout, applyRefundButton;

    private OrderGoodsAdapter adapter;
    /**
     * Shared with adapter; showOrderDetail clears and refills this instance.
     */
    private ArrayList<OrderSubBean> dataList = new ArrayList<>();
    /**
     * orderId is the key used to load the detail; orderNo comes back in that detail and is what
     * refund and comment screens are given. Both stay empty until set.
     */
    private String orderId = "";
    private String orderNo = "";
    private OrderDetailPresenter orderDetailPresenter = null;
    private MerchantPresenter merchantPresenter = null;
    private String deliveryType = "SJ";

    //==============================================================================================Override Methods
    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail_two_hour;
    }

    @Override
    public void initViews(Context context, View view) {
        orderDetailPresenter = new OrderDetailPresenter();
        addComponent(orderDetailPresenter);

        merchantPresenter = new MerchantPresenter();
        addComponent(merchantPresenter);

        commentButton = findViewById(R.id.btn);
        listView = (ListView) findViewById(R.id.listview);

        menuNameText = (TextView) findViewById(R.id.menu_name_tv);
        moneyText = (TextView) findViewById(R.id.money_tv);
        addressText = (TextView) findViewById(R.id.address_tv);
        nameText = (TextView) findViewById(R.id.name_tv);
        deliveryFeeText = (TextView) findViewById(R.id.peisong_fee_tv);
        getTimeText = (TextView) findViewById(R.id.order_get_time_tv);
        merchantAddressText = (TextView) findViewById(R.id.order_mer_add_tv);
        merchantPhoneText = (TextView) findViewById(R.id.order_mer_tel_tv);
        orderStatusText = (TextView) findViewById(R.id.order_statu_tv);
        orderIdText = (TextView) findViewById(R.id.order_id_tv);
        createTimeText = (TextView) findViewById(R.id.order_create_time_tv);
        remarkText = (TextView) findViewById(R.id.order_remark_tv);
        statusText = (TextView) findViewById(R.id.statu_tv);

        locationLayout = findViewById(R.id.location_layout);
        ownerGetLayout = findViewById(R.id.owner_get_layout);
        applyRefundButton = findViewById(R.id.sqtk_btn);
    }

    @Override
    public void bindListeners() {
        commentButton.setOnClickListener(this);
        applyRefundButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Only the id is read here; the load itself happens in onResume.
        orderId = getIntent().getStringExtra("orderId");
        adapter = new OrderGoodsAdapter(context, dataList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the order each time the screen comes back to the front, for
        // example after the comment screen closes.
        orderDetailPresenter.loadOrderDetail(orderId);
    }

    //==============================================================================================Public Methods
    public static void start(Context context, String data) {
        Intent i = new Intent(context, OrderDetailActivityTH.class);
        i.putExtra("orderId", data);
        context.startActivity(i);
    }

    //==============================================================================================Callback Methods
    @Override
    public void showFee(String fee) {

    }

    /**
     * Running sum in cents, reset at the start of every calculateTotal call.
     */
    float totalMoney = 0;

    /**
     * Amounts are in cents: sum of price × quantity over dataList, plus freight. Example: price
     * "1250", quantity "2", freight "300" gives 2800, shown via formatPrice(28.0). This reads
     * dataList, so the list must be refilled first.
     */
    private void calculateTotal(OrderDetailBeanTW data) {
        totalMoney = 0;
        // If parsing throws partway through, the error is printed and the partial sum is kept;
        // freight is still added after the loop.
        try {
            for (OrderSubBean b : dataList) {
                totalMoney += StringUtils.toFloat(b.getGoodsSellPrice()) * StringUtils.toInt(b.getBuyNum());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        totalMoney += StringUtils.toFloat(data.getFreight());
        // Cents are divided by 100 before formatting and prefixed with the currency sign.
        moneyText.setText("\u00a5" + StringUtils.formatPrice(totalMoney / 100f));

    }

    @Override
    public void showOrderDetail(OrderDetailBeanTW data) {
        // Clearing first keeps repeated loads (onResume, refund reload) from duplicating goods
        // lines.
        dataList.clear();
        dataList.addAll(data.getLines());
        adapter.notifyDataSetChanged();

        calculateTotal(data);
        // Merchant address, phone and opening hours come back separately through showMerchant.
        merchantPresenter.loadMerchant(data.getMerchantId());

        // Only the exact code "SJ" shows the delivery address layout; any other value, null
        // included, shows the pickup layout.
        if ("SJ".equals(data.getDeliveryType())) {
            ownerGetLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.VISIBLE);
        } else {
            ownerGetLayout.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.GONE);
        }

        // With no delivery info, the address and name views keep whatever text they already had.
        if (data.getDeliveryInfoDto() != null) {
            addressText.setText(data.getDeliveryInfoDto().getAddressDetail());
            // Addressee and phone are joined with no separator.
            nameText.setText(data.getDeliveryInfoDto().getAddressee() + data.getDeliveryInfoDto().getPhoneNo());
        }

        deliveryFeeText.setText(StringUtils.formatPrice(data.getFreight()));
        orderNo = data.getOrderNo();
        orderIdText.setText(orderNo);
        createTimeText.setText(data.getCreateTime());
        remarkText.setText(data.getOrderRemark());

        // Status codes map to display labels; an unknown or null status leaves both status views
        // empty.
        String status = data.getStatus();
        String str = "";

        if ("WAIT_PAY".equals(status)) {
            str = "待支付";
        } else if ("PAY_DONE".equals(status)) {
            str = "已支付";
        } else if ("USE_DONE".equals(status)) {
            str = "已完成";
        } else if ("CLOSE".equals(status)) {
            str = "已关闭";
        } else if ("APPLY_REFUND".equals(status)) {
            str = "申请退款";
        } else if ("REFUND".equals(status)) {
            str = "已退款";
        } else if ("ORDER_TAKING".equals(status)) {
            str = "接单";
        } else if ("SEND_OUT".equals(status)) {
            str = "已发货";
        } else if ("FINISH".equals(status)) {
            str = "完成";
        } else if ("EVALUATE_DONE".equals(status)) {
            str = "评价完成";
        } else if ("WAIT_PICK_UP".equals(status)) {
            str = "待取货";
        }

        statusText.setText(str);
        orderStatusText.setText(str);

        // Refund is offered for paid, accepted, shipped and awaiting-pickup orders; every other
        // status hides the button.
        if ("PAY_DONE".equals(status) || "ORDER_TAKING".equals(status) || "SEND_OUT".equals(status) || "WAIT_PICK_UP".equals(status)) {
            applyRefundButton.setVisibility(View.VISIBLE);
        } else {
            applyRefundButton.setVisibility(View.GONE);
        }

        // Commenting is offered only for FINISH and SEND_OUT.
        if ("FINISH".equals(status) || "SEND_OUT".equals(status)) {
            commentButton.setVisibility(View.VISIBLE);
        } else {
            commentButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sqtk_btn:
                // The refund request is keyed by the order number from the loaded detail, not by
                // orderId.
                orderDetailPresenter.applyRefund(orderNo);
                break;

            case R.id.btn:
                CommentAddActivity.start(context, orderNo);
                break;
        }
    }

    /**
     * Success is shown only for a true result. The reload brings back whatever status the server
     * now holds.
     */
    @Override
    public void onRefundResult(boolean result) {
        if (result) {
            showToast("操作成功");
        }
        // The reload runs on failure too, so the shown status always matches what the server
        // returns next.
        orderDetailPresenter.loadOrderDetail(orderId);
    }

    @Override
    public void showMerchant(MerchantBean bean) {
        merchantAddressText.setText(bean.getAddress());
        merchantPhoneText.setText(bean.getPhoneNo());
        // Opening hours are joined with a dash: open "08:00" and close "22:00" give "08:00-22:00".
        getTimeText.setText(bean.getOpenTime() + "-" + bean.getCloseTime());
    }
}
