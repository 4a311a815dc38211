package com.dorridex.shopping.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.bean.WorkBean;

import java.util.ArrayList;

/**
 * 服务宫格：图标和名称
 */
public class WorkAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<WorkBean> works;

    public WorkAdapter(Context context, ArrayList<WorkBean> works) {
        this.context = context;
        this.works = works;
    }

    @Override
    public int getCount() {
        return works.size();
    }

    @Override
    public Object getItem(int position) {
        return works.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_work, parent, false);
        }
        WorkBean work = works.get(position);
        ((ImageView) convertView.findViewById(R.id.work_icon)).setImageResource(work.getDrawable());
        ((TextView) convertView.findViewById(R.id.work_name)).setText(work.getWorkName());
        return convertView;
    }
}
