/*
 * Builds each order row from the bean: merchant, a status label found through two parallel tables,
 * a one-line goods summary, amount, and creation time. Status picks the buttons: WAIT_PAY shows
 * cancel and pay, a status in PAID shows refund and confirm, and any other hides the whole action
 * bar. Button taps go to the OrderActionListener with the row's order; a row tap opens errand
 * detail for RUN orders, nothing for TC, and order detail otherwise.
 */
package com.dorridex.shopping.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.errands.ErrandsDetailActivity;
import com.dorridex.shopping.activity.ui.twohour.OrderDetailActivityTH;
import com.dorridex.shopping.bean.OrderBean;
import com.dorridex.shopping.bean.OrderSubBean;
import com.dorridex.shopping.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 订单列表：商家、状态、商品、金额（分）、下单时间和按状态出现的操作按钮；
 * 点击跑腿订单进入跑腿详情，两小时、外卖订单进入订单详情（团餐订单没有详情）
 */
public class OrderListAdapter extends SimpleListAdapter<OrderBean> {

    /**
     * One callback per action button, each given the order of the row that was tapped.
     */
    public interface OrderActionListener {
        void onCancel(OrderBean bean);

        void onPay(OrderBean bean);

        void onRefund(OrderBean bean);

        void onConfirm(OrderBean bean);
    }

    /**
     * STATUS and STATUS_TEXT are parallel: the index found in STATUS picks the label at the same
     * index, e.g. "CLOSE" at 3 gives the fourth label; both must keep the same length and order.
     */
    private static final List<String> STATUS = Arrays.asList("WAIT_PAY", "PAY_DONE", "USE_DONE", "CLOSE",
            "APPLY_REFUND", "REFUND", "ORDER_TAKING", "SEND_OUT", "FINISH", "EVALUATE_DONE", "WAIT_PICK_UP");
    private static final String[] STATUS_TEXT = {"待支付", "已支付", "已完成", "已关闭", "申请退款", "已退款", "接单",
            "已发货", "完成", "评价完成", "待取货"};
    /**
     * 可以退款、确认的状态
     */
    private static final List<String> PAID = Arrays.asList("PAY_DONE", "ORDER_TAKING", "SEND_OUT", "WAIT_PICK_UP");

    /**
     * Null until set; action taps are ignored before then.
     */
    private OrderActionListener listener;
    /**
     * One formatter per adapter, used only from getView.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public OrderListAdapter(Context context, ArrayList<OrderBean> list) {
        super(context, list);
    }

    public void setOrderActionListener(OrderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        }
        final OrderBean bean = list.get(position);
        String status = bean.getStatus();
        // -1 for an unknown or null status, which leaves the status text empty below.
        int index = STATUS.indexOf(status);
        // Lines join with a separator only before the second and later ones, so two lines give "A
        // x2、B x1".
        StringBuilder goods = new StringBuilder();
        for (OrderSubBean line : bean.getLines()) {
            goods.append(goods.length() > 0 ? "、" : "").append(line.getSkuName()).append(" x").append(line.getBuyNum());
        }
        String time = bean.getCreateTime();
        // An empty string counts as digits-only, hence the length check; all-digit text is read as
        // epoch milliseconds and reformatted, anything else is shown as received.
        if (TextUtils.isDigitsOnly(time) && time.length() > 0) {
            time = dateFormat.format(new Date(Long.parseLong(time)));
        }
        ((TextView) convertView.findViewById(R.id.order_merchant_tv)).setText(bean.getMerchantName());
        ((TextView) convertView.findViewById(R.id.order_status_tv)).setText(index < 0 ? "" : STATUS_TEXT[index]);
        ((TextView) convertView.findViewById(R.id.order_goods_tv)).setText(goods);
        ((TextView) convertView.findViewById(R.id.order_money_tv)).setText(
                "¥" + StringUtils.formatPrice(bean.getReqPrice()));
        ((TextView) convertView.findViewById(R.id.order_time_tv)).setText(time);

        // WAIT_PAY is not in PAID, so at most one pair of buttons is visible.
        boolean waitPay = "WAIT_PAY".equals(status);
        boolean paid = PAID.contains(status);
        // Action codes 0 to 3 select cancel, pay, refund and confirm in bindButton.
        bindButton(convertView.findViewById(R.id.order_cancel_btn), waitPay, bean, 0);
        bindButton(convertView.findViewById(R.id.order_pay_btn), waitPay, bean, 1);
        bindButton(convertView.findViewById(R.id.order_refund_btn), paid, bean, 2);
        bindButton(convertView.findViewById(R.id.order_confirm_btn), paid, bean, 3);
        // Hides the whole bar when neither pair applies, so no empty strip remains.
        convertView.findViewById(R.id.order_action_layout).setVisibility(waitPay || paid ? View.VISIBLE : View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RUN goes to errand detail, TC does nothing, and any other type, null included,
                // goes to order detail.
                if ("RUN".equals(bean.getBusiType())) {
                    ErrandsDetailActivity.start(context, bean.getOrderNo());
                } else if (!"TC".equals(bean.getBusiType())) {
                    OrderDetailActivityTH.start(context, bean.getOrderNo());
                }
            }
        });
        return convertView;
    }

    /**
     * Sets visibility and re-attaches the listener on every bind, so a recycled button acts on
     * this row's order; any action code other than 0, 1 or 2 calls onConfirm.
     */
    private void bindButton(View button, boolean visible, final OrderBean bean, final int action) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener means the tap does nothing.
                if (listener == null) {
                    return;
                }
                if (action == 0) {
                    listener.onCancel(bean);
                } else if (action == 1) {
                    listener.onPay(bean);
                } else if (action == 2) {
                    listener.onRefund(bean);
                } else {
                    listener.onConfirm(bean);
                }
            }
        });
    }
}
