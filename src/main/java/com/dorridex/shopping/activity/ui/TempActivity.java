/*
 * Shows a single image chosen by the type extra given to start: wuye and jiaotong each map to
 * their own background drawable.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dorridex.shopping.R;

public class TempActivity extends BaseActivity {

    private ImageView imageView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_temp;
    }

    @Override
    public void initViews(Context context, View view) {
        imageView = (ImageView) findViewById(R.id.imageview);
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void loadData() {
        String type = getIntent().getStringExtra("type");
        // Any other or missing type leaves the image view as the layout defines it.
        if("wuye".equals(type)){
            imageView.setImageResource(R.drawable.wuye_bg);
        }else if("jiaotong".equals(type)){
            imageView.setImageResource(R.drawable.jiaotongchuxing_bg);
        }
    }

    public static void start(Context context,String type){
        Intent intent = new Intent(context,TempActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
}
