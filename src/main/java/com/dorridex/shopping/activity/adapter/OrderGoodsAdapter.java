/*
 * Lists the goods lines of an order, each with its picture, name, "¥" unit price and an "x"
 * quantity; every field is rewritten on each bind of a recycled row.
 */
package com.dorridex.shopping.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorridex.shopping.R;
import com.dorridex.shopping.bean.OrderSubBean;
import com.dorridex.shopping.config.ImageOptions;
import com.dorridex.shopping.util.StringUtils;

import java.util.ArrayList;

/**
 * 订单中的商品：图片、名称、单价和数量
 */
public class OrderGoodsAdapter extends SimpleListAdapter<OrderSubBean> {

    public OrderGoodsAdapter(Context context, ArrayList<OrderSubBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_th_order_goods, parent, false);
        }
        OrderSubBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.th_name_tv)).setText(bean.getSkuName());
        ((TextView) convertView.findViewById(R.id.th_price_tv)).setText("¥" + StringUtils.formatPrice(bean.getGoodsSellPrice()));
        ((TextView) convertView.findViewById(R.id.th_num_tv)).setText("x" + bean.getBuyNum());
        // Started on every bind so a reused row loads this line's picture.
        Glide.with(context).load(bean.getGoodsUrl()).apply(ImageOptions.defaultOptions())
                .into((ImageView) convertView.findViewById(R.id.th_goods_iv));
        return convertView;
    }
}
