/*
 * Binds each menu category name into a single-text row and mirrors the bean's select flag onto the
 * view's selected state for highlighting.
 */
package com.dorridex.shopping.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.bean.MenuClassBean;

import java.util.ArrayList;

/**
 * 菜单分类列表，选中的分类高亮
 */
public class MenuClassAdapter extends SimpleListAdapter<MenuClassBean> {

    public MenuClassAdapter(Context context, ArrayList<MenuClassBean> classes) {
        super(context, classes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_menu_class, parent, false);
        }
        MenuClassBean bean = list.get(position);
        // The item layout's root must itself be a TextView, or this cast fails.
        TextView nameView = (TextView) convertView;
        nameView.setText(bean.getName());
        // Set from the bean on every bind, so a recycled row never keeps another category's
        // highlight.
        nameView.setSelected(bean.isSelect());
        return convertView;
    }
}
