/*
 * Shows one product review per row: nickname, a rating label derived from the evaluate type, time,
 * text, and up to three pictures in fixed image slots. Slots beyond the review's picture count are
 * hidden so recycled rows drop earlier pictures.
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
import com.dorridex.shopping.bean.twohour.CommentBean;
import com.dorridex.shopping.config.ImageOptions;

import java.util.ArrayList;

/**
 * 商品评价：用户、评价等级、时间、内容和最多三张图片
 */
public class CommentAdapter extends SimpleListAdapter<CommentBean> {
    /**
     * The three image views in the row layout; a review with more than three pictures shows only
     * its first three.
     */
    private static final int[] IMAGE_IDS = {R.id.th_img1_iv, R.id.th_img2_iv, R.id.th_img3_iv};

    public CommentAdapter(Context context, ArrayList<CommentBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_th_comment, parent, false);
        }
        CommentBean bean = list.get(position);
        // NICE, KIND and POOR map to the good, medium and poor labels; any other value, including
        // null, gives empty text.
        String type = bean.getEvaluateType();
        ((TextView) convertView.findViewById(R.id.th_name_tv)).setText(bean.getNickName());
        ((TextView) convertView.findViewById(R.id.th_type_tv)).setText(
                "NICE".equals(type) ? "好评" : "KIND".equals(type) ? "中评" : "POOR".equals(type) ? "差评" : "");
        ((TextView) convertView.findViewById(R.id.th_time_tv)).setText(bean.getCreateTime());
        ((TextView) convertView.findViewById(R.id.th_content_tv)).setText(bean.getContent());
        for (int i = 0; i < IMAGE_IDS.length; i++) {
            ImageView image = (ImageView) convertView.findViewById(IMAGE_IDS[i]);
            // With two pictures, slots 0 and 1 become visible and load, and slot 2 is set GONE so
            // a reused row cannot keep an old third picture.
            if (i < bean.getImgs().size()) {
                image.setVisibility(View.VISIBLE);
                Glide.with(context).load(bean.getImgs().get(i)).apply(ImageOptions.defaultOptions()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
