package com.dorridex.shopping.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.bean.WorkBean;

import java.util.ArrayList;

/**
 * 服务宫格：图标和名称
 */
public class WorkAdapter extends SimpleListAdapter<WorkBean> {

    public WorkAdapter(Context context, ArrayList<WorkBean> works) {
        super(context, works);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_work, parent, false);
        }
        WorkBean work = list.get(position);
        ((ImageView) convertView.findViewById(R.id.work_icon)).setImageResource(work.getDrawable());
        ((TextView) convertView.findViewById(R.id.work_name)).setText(work.getWorkName());
        return convertView;
    }
}
