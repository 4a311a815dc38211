/*
 * Binds goods rows with picture, name, "¥" price and a sold count, and forwards taps on the add
 * button to an optional listener with that row's bean. Adding to the cart happens in the listener;
 * the adapter only reports which item was tapped.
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
import com.dorridex.shopping.bean.menu.MenuReserveBean;
import com.dorridex.shopping.config.ImageOptions;
import com.dorridex.shopping.util.StringUtils;

import java.util.ArrayList;

/**
 * 菜品（商品）列表：图片、名称、价格（分）、销量和加入购物车按钮
 */
public class MenuReserveAdapter2 extends SimpleListAdapter<MenuReserveBean> {

    /**
     * Receives the bean of the row whose add button was tapped.
     */
    public interface AdapterClickListener {
        void onAddToCart(MenuReserveBean bean);
    }

    /**
     * Null until set; add taps before then are ignored.
     */
    private AdapterClickListener clickListener;

    public MenuReserveAdapter2(Context context, ArrayList<MenuReserveBean> goods) {
        super(context, goods);
    }

    public void setAdapterClickListener(AdapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_menu_goods, parent, false);
        }
        // Final so the add-button listener captures this row's item.
        final MenuReserveBean bean = list.get(position);
        Glide.with(context).load(bean.getGoodsUrl()).apply(ImageOptions.defaultOptions())
                .into((ImageView) convertView.findViewById(R.id.shop_goods_img));
        ((TextView) convertView.findViewById(R.id.shop_goods_name_tv)).setText(bean.getSkuName());
        ((TextView) convertView.findViewById(R.id.shop_goods_price_tv)).setText("¥" + StringUtils.formatPrice(bean.getSalePrice()));
        ((TextView) convertView.findViewById(R.id.shop_goods_sales_tv)).setText("已售" + bean.getSalesVolume());
        // Re-attached on every bind so a recycled row adds the goods now at its position, not the
        // one it first showed.
        convertView.findViewById(R.id.shop_goods_add_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing.
                if (clickListener != null) {
                    clickListener.onAddToCart(bean);
                }
            }
        });
        return convertView;
    }
}
