/*
 * Renders each errand order with its number, time, remark, price and a status label, and opens the
 * errand detail screen for that order number when the row is tapped.
 */
package com.dorridex.shopping.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.errands.ErrandsDetailActivity;
import com.dorridex.shopping.bean.ErrandsBean;
import com.dorridex.shopping.util.StringUtils;

import java.util.ArrayList;

/**
 * 跑腿订单列表：订单号、时间、备注、金额和状态，点击一行打开订单详情
 */
public class ErrandsAdapter extends SimpleListAdapter<ErrandsBean> {

    public ErrandsAdapter(Context context, ArrayList<ErrandsBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_errands, parent, false);
        }
        // Final so the click listener below captures this row's order.
        final ErrandsBean bean = list.get(position);
        // The six known status codes map to fixed labels; any other code, including null, leaves
        // the status text empty.
        String status = bean.getStatus();
        ((TextView) convertView.findViewById(R.id.th_no_tv)).setText("订单号：" + bean.getOrderNo());
        ((TextView) convertView.findViewById(R.id.th_time_tv)).setText(bean.getCreateTime());
        ((TextView) convertView.findViewById(R.id.th_remark_tv)).setText(bean.getOrderRemark());
        ((TextView) convertView.findViewById(R.id.th_price_tv)).setText("¥" + StringUtils.formatPrice(bean.getReqPrice()));
        ((TextView) convertView.findViewById(R.id.th_status_tv)).setText("WAIT_PAY".equals(status) ? "待支付"
                : "PAY_DONE".equals(status) ? "已支付" : "APPLY_REFUND".equals(status) ? "申请退款"
                : "REFUND".equals(status) ? "已退款" : "FINISH".equals(status) ? "完成"
                : "CLOSE".equals(status) ? "已关闭" : "");
        // Set again on every bind so a recycled row opens the order now at its position, not the
        // one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrandsDetailActivity.start(context, bean.getOrderNo());
            }
        });
        return convertView;
    }
}
