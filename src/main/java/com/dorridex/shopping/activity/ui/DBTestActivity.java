/*
 * Test screen for the local bean database. Its buttons write two fixed AppleBean rows, read every
 * row back to the log, and export or import the database through DatabaseBackup, logging one of
 * two messages depending on whether the result code is 0. Each click builds a new BeanDao or
 * DatabaseBackup from context, so no helper object is kept between clicks. The button fields are
 * declared at the end of the class and set in initViews, which has to run before bindListeners
 * attaches the handlers, or the listeners would be set on null fields.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.bean.AppleBean;
import com.dorridex.shopping.bean.BaseBean;
import com.dorridex.shopping.function.db.BeanDao;
import com.dorridex.shopping.function.db.DatabaseBackup;
import com.dorridex.shopping.service.MyService;

import java.util.List;

public class DBTestActivity extends BaseActivity {

    public static String tag = "";

    @Override
    public void initViews(Context context, View view) {
        testTv = (TextView) findViewById(R.id.test_tv);
        testTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyService.sendStartAction();
                MyService.sendStopAction();
            }
        });
        writeBtn = (Button) findViewById(R.id.write_btn);
        readBtn = (Button) findViewById(R.id.read_btn);
        exportBtn = (Button) findViewById(R.id.daochu_btn);
        importBtn = (Button) findViewById(R.id.daoru_btn);


    }

    @Override
    public void loadData() {
    }

    @Override
    public void bindListeners() {
        writeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BeanDao helper = new BeanDao(context);

                // clear runs before the inserts, so after each tap the two beans below, ids 1024
                // and 2048, are written into a table that clear has just emptied rather than added
                // to rows from earlier taps.
                helper.clear();

                AppleBean bean = new AppleBean();
                bean.setData_1("abcdefg11");
                bean.setData_2("abcdefg12");
                bean.setId("1024");

                helper.insert(bean);

                AppleBean bean2 = new AppleBean();
                bean2.setData_1("abcdefg21");
                bean2.setData_2("abcdefg22");
                bean2.setId("2048");

                helper.insert(bean2);
            }
        });

        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BeanDao helper = new BeanDao(context);
                // Each row is logged with its toString under the test tag; an empty table logs
                // nothing.
                List<BaseBean> list = helper.queryAll();

                for (BaseBean bean : list) {
                    LogUtil.getInstance().log("test", "获取数据库" + bean.toString());
                }

            }
        });

        exportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseBackup helper = new DatabaseBackup(context);
                // Only a result of 0 takes the success message; every other code, negative or
                // positive, takes the failure message.
                int result = helper.exportDatabase();
                if (result == 0) {
                    LogUtil.getInstance().log("test", "导出成功");
                } else {
                    LogUtil.getInstance().log("test", "导出失败");
                }
            }
        });

        importBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseBackup helper = new DatabaseBackup(context);
                // Same result rule as export: 0 is success and any other value is failure.
                int result = helper.importDatabase();
                if (result == 0) {
                    LogUtil.getInstance().log("test", "导入成功");
                } else {
                    LogUtil.getInstance().log("test", "导入失败");
                }
            }
        });
    }

    @Override
    public void logMessage(Object object) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_db;
    }

    /**
     * Assigned only in initViews; the click handlers set up in bindListeners dereference these
     * fields.
     */
    TextView testTv;
    Button writeBtn;
    Button readBtn;
    Button exportBtn;
    Button importBtn;

}
