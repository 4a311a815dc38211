/*
 * Binds each payment option: name, a "¥" balance only when the bean carries a value, and a radio
 * button checked from the bean's select flag.
 */
package com.dorridex.shopping.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.bean.PayWayBean;
import com.dorridex.shopping.util.StringUtils;

import java.util.ArrayList;

/**
 * 支付方式列表：名称、余额（分，有余额的账户才显示）和选中状态
 */
public class PayWayListAdapter extends SimpleListAdapter<PayWayBean> {

    public PayWayListAdapter(Context context, ArrayList<PayWayBean> payWays) {
        super(context, payWays);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_pay_way, parent, false);
        }
        PayWayBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.shop_pay_name_tv)).setText(bean.getPay_name());
        ((TextView) convertView.findViewById(R.id.shop_pay_value_tv)).setText(
                StringUtils.isEmpty(bean.getValue()) ? "" : "¥" + StringUtils.formatPrice(bean.getValue()));
        ((RadioButton) convertView.findViewById(R.id.shop_pay_rb)).setChecked(bean.isSelect());
        return convertView;
    }
}
