/*
 * Defines the service grid entries and routes a tapped entry to a screen by its resources_id.
 */
package com.dorridex.shopping.util;

import android.app.Activity;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.TempActivity;
import com.dorridex.shopping.activity.ui.errands.ErrandsListActivity;
import com.dorridex.shopping.activity.ui.twohour.TwoHourActivity;
import com.dorridex.shopping.bean.WorkBean;

import java.util.ArrayList;

/**
 * 服务入口（首页和服务页的宫格）：resources_id 决定打开哪个界面
 */
public class WorkUtil {

    public static final String TWO_HOURS = "TWO_HOURS";
    public static final String TAKEAWAY = "TAKEAWAY";
    public static final String ERRANDS = "RUN";
    public static final String WUYE = "wuye";
    public static final String JIAOTONG = "jiaotong";

    /**
     * Builds a new list of the same five entries in a fixed order on each call, so callers may
     * change it freely.
     */
    public static ArrayList<WorkBean> getWorks() {
        ArrayList<WorkBean> works = new ArrayList<WorkBean>();
        works.add(new WorkBean("2小时商城", R.drawable.work_two_hour, TWO_HOURS));
        works.add(new WorkBean("外卖", R.drawable.work_takeaway, TAKEAWAY));
        works.add(new WorkBean("跑腿", R.drawable.work_errands, ERRANDS));
        works.add(new WorkBean("物业", R.drawable.work_wuye, WUYE));
        works.add(new WorkBean("交通出行", R.drawable.work_jiaotong, JIAOTONG));
        return works;
    }

    public static void openWork(WorkBean work, Activity activity) {
        String id = work.getResources_id();
        // The two-hour mall and takeaway share one screen, told apart by the id passed along.
        if (TWO_HOURS.equals(id) || TAKEAWAY.equals(id)) {
            TwoHourActivity.start(activity, id);
        } else if (ERRANDS.equals(id)) {
            ErrandsListActivity.start(activity);
        } else {
            // Everything else, including wuye, jiaotong, unknown ids and null, lands here; the
            // constants on the left make the equals checks null-safe.
            TempActivity.start(activity, id);
        }
    }
}
