/*
 * Fills each merchant row with the logo, name, an opening-hours line built from open and close
 * times, the address and the distance text. Rows are recycled, so each bind overwrites every text
 * field and starts a new logo load.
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
import com.dorridex.shopping.bean.twohour.BusinessBean;
import com.dorridex.shopping.config.ImageOptions;

import java.util.ArrayList;

/**
 * 两小时商城 / 外卖商家列表：logo、名称、营业时间、地址和距离
 */
public class BusinessAdapter extends SimpleListAdapter<BusinessBean> {

    public BusinessAdapter(Context context, ArrayList<BusinessBean> list, String busiType) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_th_business, parent, false);
        }
        BusinessBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.th_name_tv)).setText(bean.getMerchantName());
        ((TextView) convertView.findViewById(R.id.th_time_tv)).setText("营业时间：" + bean.getOpenTime() + "-" + bean.getCloseTime());
        ((TextView) convertView.findViewById(R.id.th_address_tv)).setText(bean.getAddress());
        ((TextView) convertView.findViewById(R.id.th_distance_tv)).setText(bean.getDistance());
        // Glide is called on every bind, so a recycled row's earlier logo request is replaced by
        // this merchant's logo instead of lingering.
        Glide.with(context).load(bean.getLogoImgUrl()).apply(ImageOptions.logoOptions())
                .into((ImageView) convertView.findViewById(R.id.th_logo_iv));
        return convertView;
    }
}
