/*
 * Feeds ad banner images to a ViewFlow carousel, cycling through a list of AdItem objects without
 * end. The constructor seeds one placeholder item through initdefault, which goes through setData.
 * setData sets the ViewFlow's data count, start position, scrolling and auto-advance timer.
 * getView maps each virtual position back into the list and loads that item's picture with Glide.
 */
package com.dorridex.shopping.views.viewflow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorridex.shopping.R;
import com.dorridex.shopping.config.ImageOptions;
import com.dorridex.shopping.bean.AdItem;

import java.util.ArrayList;

public class ViewFlowAdapter extends BaseAdapter {
    public static int DEFAULT_AMOUNT = 1;
    public final static int AUTO_PALY_FLOW = 5000;
    /**
     * Computed once at class load from DEFAULT_AMOUNT's starting value of 1, so it stays 1000 even
     * after setData changes DEFAULT_AMOUNT.
     */
    public static final int MAX_VIEW = 1000 * DEFAULT_AMOUNT;
    ArrayList<AdItem> mList;
    Context context;
    ViewFlow viewFlow;

    public ViewFlowAdapter(Context context,ViewFlow viewFlow) {
        this.context = context;
        this.viewFlow = viewFlow;
        initdefault();
    }
    public void initdefault() {
        mList = new ArrayList<AdItem>();
        AdItem item = new AdItem();
        item.setAdType(AdItem.adType_0);
        mList.add(item);
        setData(mList);
    }

    /**
     * A null or empty list is ignored and the previous data stays. Starting at 1000 times the size
     * lands on the first item with room to scroll back: with 3 items the selection is 3000, and
     * 3000 % 3 = 0.
     */
    public void setData(ArrayList<AdItem> list) {
        if(list != null && list.size() > 0){
            mList = list;
            DEFAULT_AMOUNT = mList.size();
            viewFlow.setDataCount(list.size());
            viewFlow.setSelection(1000 * (DEFAULT_AMOUNT));
            // The timer is stopped first and restarted, every 5000, only when there is more than
            // one item.
            viewFlow.stopAutoFlowTimer();
            if(DEFAULT_AMOUNT > 1){
                viewFlow.setCanScroll(true);
                viewFlow.setTimeSpan(AUTO_PALY_FLOW);
                viewFlow.startAutoFlowTimer();
            }else{
                viewFlow.setCanScroll(false);
            }
        }

    }

    public int getDataCount() {
        return mList == null ? 0 : mList.size();
    }

    // More than one item scrolls endlessly, so report an effectively unlimited count
    @Override
    public int getCount() {
        return mList.size() == 1 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView sv;
        if (convertView == null) {
            sv = new ImageView(context);
            sv.setScaleType(ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            param.gravity = Gravity.CENTER;
            sv.setLayoutParams(param);
        } else {
            sv = (ImageView) convertView;
        }

        // Folds the virtual position into the list: with 3 items, position 3001 gives index 1.
        AdItem item = mList.get(position % mList.size());

        RequestOptions options = ImageOptions.withPlaceholder(R.drawable.default_bananer);
        String url = item.getAdPicUrl();
        // The tag holds the URL last loaded into this recycled view, so an unchanged URL skips a
        // new Glide load.
        if (!url.equals(sv.getTag())) {
            sv.setTag(null);
            Glide.with(context).load(url).apply(options).into(sv);
            sv.setTag(url);
        }
        return sv;
    }
}
