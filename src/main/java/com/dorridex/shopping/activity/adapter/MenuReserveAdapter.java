/*
 * Fills each home menu cell with the dish picture, name and a "¥"-prefixed formatted sale price.
 * Each bind overwrites all three, so recycled cells never keep another dish.
 */
package com.dorridex.shopping.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.BaseFragmentActivity;
import com.dorridex.shopping.bean.menu.MenuReserveBean;
import com.dorridex.shopping.util.StringUtils;

import java.util.ArrayList;

/**
 * 首页团餐菜单宫格：图片、菜名、价格（分）
 */
public class MenuReserveAdapter extends SimpleListAdapter<MenuReserveBean> {

    /**
     * The activity is only passed up as the base Context.
     */
    public MenuReserveAdapter(BaseFragmentActivity activity, ArrayList<MenuReserveBean> list) {
        super(activity, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_menu, parent, false);
        }
        MenuReserveBean bean = list.get(position);
        // Loaded on every bind so a reused cell switches to this dish's picture.
        Glide.with(context).load(bean.getGoodsUrl()).into((ImageView) convertView.findViewById(R.id.home_menu_img));
        ((TextView) convertView.findViewById(R.id.home_menu_name)).setText(bean.getSkuName());
        ((TextView) convertView.findViewById(R.id.home_menu_price)).setText(
                "¥" + StringUtils.formatPrice(bean.getSalePrice()));
        return convertView;
    }
}
