package com.dorridex.shopping.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.BaseFragmentActivity;
import com.dorridex.shopping.bean.TuijianBean;
import com.dorridex.shopping.bean.menu.MenuReserveBean;
import com.dorridex.shopping.bean.twohour.BusinessBean;

import java.util.ArrayList;

/**
 * 首页推荐店铺：店铺信息和推荐的商品，点击进入店铺
 */
public class TuijianAdapter extends SimpleListAdapter<TuijianBean> {

    public interface TuijianListener {
        void onTuijianClick(TuijianBean tuijianBean);
    }

    private TuijianListener listener;

    public TuijianAdapter(BaseFragmentActivity activity, ArrayList<TuijianBean> list) {
        super(activity, list);
    }

    public void setTuijianListener(TuijianListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_tuijian, parent, false);
        }
        final TuijianBean bean = list.get(position);
        BusinessBean business = bean.getBusinessBean();
        StringBuilder goods = new StringBuilder();
        for (MenuReserveBean item : bean.getList()) {
            goods.append(goods.length() > 0 ? "、" : "").append(item.getSkuName());
        }
        Glide.with(context).load(business.getLogoImgUrl()).into((ImageView) convertView.findViewById(R.id.tuijian_logo));
        ((TextView) convertView.findViewById(R.id.tuijian_name)).setText(business.getMerchantName());
        ((TextView) convertView.findViewById(R.id.tuijian_time)).setText(
                context.getString(R.string.home_open_time, business.getOpenTime(), business.getCloseTime()));
        ((TextView) convertView.findViewById(R.id.tuijian_goods)).setText(goods);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTuijianClick(bean);
                }
            }
        });
        return convertView;
    }
}
