/*
 * Binds each discovery post: avatar, name, time, type, content, a row of thumbnails built during
 * the bind, and the post's comment lines. Delete, reply, comment-reply and load-more taps are
 * forwarded to the owning fragment, which does the work. Both the thumbnail and comment containers
 * are emptied and rebuilt on every bind, so a recycled row never shows another post's children.
 */
package com.dorridex.shopping.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.discovery.DiscoveryListFragment;
import com.dorridex.shopping.activity.ui.photo.ImagePreviewActivity;
import com.dorridex.shopping.bean.discovery.TipsBean;
import com.dorridex.shopping.bean.discovery.TipsEvaluateBean;
import com.dorridex.shopping.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 发现列表：作者、内容、图片（点击全屏查看）、评论；评论、回复、删除交给列表 Fragment
 */
public class TipsAdapter extends SimpleListAdapter<TipsBean> {

    /**
     * Receives every user action from the rows.
     */
    private DiscoveryListFragment fragment;

    public TipsAdapter(DiscoveryListFragment fragment, ArrayList<TipsBean> list) {
        // The fragment's activity becomes the base context, so the fragment must be attached when
        // the adapter is built.
        super(fragment.getActivity(), list);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views here are built from the parent's context rather than the one stored in the base
        // class.
        final Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tips, parent, false);
        }
        final TipsBean tips = list.get(position);
        Glide.with(context).load(tips.getHeadUrl()).into((ImageView) convertView.findViewById(R.id.tips_head_img));
        ((TextView) convertView.findViewById(R.id.tips_name_tv)).setText(tips.getNickName());
        ((TextView) convertView.findViewById(R.id.tips_time_tv)).setText(
                StringUtils.formatDate(new Date(tips.getCreateTime()), "yyyy-MM-dd HH:mm"));
        ((TextView) convertView.findViewById(R.id.tips_type_tv)).setText(tips.getTypeName());
        ((TextView) convertView.findViewById(R.id.tips_content_tv)).setText(tips.getContent());

        LinearLayout picsLayout = (LinearLayout) convertView.findViewById(R.id.tips_pics_layout);
        // Drops the thumbnails left from the previous post on this row.
        picsLayout.removeAllViews();
        // Each thumbnail is a square of this size with a right margin of a tenth, e.g. 90 px gives
        // a 9 px gap.
        int size = context.getResources().getDimensionPixelSize(R.dimen.tips_pic_size);
        for (int i = 0; i < tips.getImgUrls().size(); i++) {
            // Copied into a final so each thumbnail opens the preview at its own picture within
            // the full URL list.
            final int index = i;
            ImageView picView = new ImageView(context);
            picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 10;
            picsLayout.addView(picView, params);
            Glide.with(context).load(tips.getImgUrls().get(i)).into(picView);
            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewActivity.start(context, tips.getImgUrls(), index);
                }
            });
        }
        ((View) picsLayout.getParent()).setVisibility(tips.getImgUrls().isEmpty() ? View.GONE : View.VISIBLE);

        View deleteView = convertView.findViewById(R.id.tips_delete_tv);
        // Only shown when the mine flag is "YES"; the listener is attached regardless, but a
        // hidden view takes no taps.
        deleteView.setVisibility("YES".equals(tips.getMineFlag()) ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.deleteTips(tips);
            }
        });
        convertView.findViewById(R.id.tips_reply_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.replyTo(tips);
            }
        });

        LinearLayout evaluateLayout = (LinearLayout) convertView.findViewById(R.id.tips_evaluate_layout);
        // Clears comment lines left from the previous post before adding this post's.
        evaluateLayout.removeAllViews();
        ArrayList<TipsEvaluateBean> evaluates = tips.getTipsEvaluateDtoList();
        for (final TipsEvaluateBean evaluate : evaluates) {
            TextView evaluateView = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.item_tips_evaluate, evaluateLayout, false);
            String name = evaluate.getNickName();
            // A reply names both sides, so A answering B shows "A回复B：" and then the text.
            if (!StringUtils.isEmpty(evaluate.getReplyNickName())) {
                name = name + "回复" + evaluate.getReplyNickName();
            }
            evaluateView.setText(name + "：" + evaluate.getContent());
            // Tapping a comment line starts a reply to that comment.
            evaluateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.replyEvaluate(tips, evaluate);
                }
            });
            evaluateLayout.addView(evaluateView);
        }
        View moreView = convertView.findViewById(R.id.tips_more_tv);
        // Shown only when some comments are loaded and fewer than the total: 3 of 10 shows it,
        // while 0 loaded hides it even if the total is above zero.
        moreView.setVisibility(!evaluates.isEmpty() && evaluates.size() < tips.getEvaluateCount()
                ? View.VISIBLE : View.GONE);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.loadEvaluateReply(tips);
            }
        });
        return convertView;
    }
}
