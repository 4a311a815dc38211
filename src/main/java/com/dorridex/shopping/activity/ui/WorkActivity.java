/*
 * Shows a grid of work entries taken from WorkUtil.getWorks, and opens the tapped entry through
 * WorkUtil.openWork. loadData fills workList and builds the adapter on that same list. The
 * item-click listener indexes workList by grid position, so the grid order and the list order
 * always match.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.UserManager;
import com.dorridex.shopping.util.WorkUtil;
import com.dorridex.shopping.activity.adapter.WorkAdapter;
import com.dorridex.shopping.bean.WorkBean;

import java.util.ArrayList;

public class WorkActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridView;
    private WorkAdapter workAdapter;
    private ArrayList<WorkBean> workList = new ArrayList<WorkBean>();

    public static void start(Context context) {
        Intent starter = new Intent(context, WorkActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_work;
    }

    @Override
    public void initViews(Context context, View convertView) {
        gridView = (GridView) findViewById(R.id.workGridView);
    }

    @Override
    public void loadData() {
        // The list is appended to and never cleared, so each call to loadData adds the full set of
        // works again.
        workList.addAll(WorkUtil.getWorks());
        workAdapter = new WorkAdapter(this, workList);
        gridView.setAdapter(workAdapter);
    }

    @Override
    public void bindListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list the adapter displays, so the tapped cell and
                // the opened work are the same entry.
                WorkUtil.openWork(workList.get(i), WorkActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        UserManager.getInstance(context);
        v.getId();
    }
}
