package com.dorridex.shopping.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.bean.MenuClassBean;

import java.util.ArrayList;

/**
 * 菜单分类列表，选中的分类高亮
 */
public class MenuClassAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<MenuClassBean> classes;

    public MenuClassAdapter(Context context, ArrayList<MenuClassBean> classes) {
        this.context = context;
        this.classes = classes;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_menu_class, parent, false);
        }
        MenuClassBean bean = classes.get(position);
        TextView nameView = (TextView) convertView;
        nameView.setText(bean.getName());
        nameView.setSelected(bean.isSelect());
        return convertView;
    }
}
