/*
 * Binds a grid of pictures where each entry shows its local path if set, else its web URL, else an
 * add-picture placeholder. Every cell tap, placeholder included, is reported by position to an
 * optional listener, which decides what to do.
 */
package com.dorridex.shopping.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorridex.shopping.R;
import com.dorridex.shopping.bean.SharePicEntry;
import com.dorridex.shopping.config.ImageOptions;

import java.util.ArrayList;

/**
 * 图片宫格：显示本地图片 pic，没有时显示网络图片 picWebUrl；两者都为空的一项是“添加图片”格
 */
public class PicGridAdapter extends SimpleListAdapter<SharePicEntry> {

    /**
     * Receives the adapter position of the tapped cell.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    /**
     * Null until set; taps are ignored before then.
     */
    private OnPhotoClickListener listener;

    public PicGridAdapter(Context context, ArrayList<SharePicEntry> list) {
        super(context, list);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_grid, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.th_pic_iv);
        SharePicEntry entry = list.get(position);
        // The local path wins; the web URL is used only when pic is empty.
        String source = TextUtils.isEmpty(entry.pic) ? entry.picWebUrl : entry.pic;
        if (TextUtils.isEmpty(source)) {
            // Clearing first cancels any load still pending on this reused view, so it cannot
            // later overwrite the placeholder.
            Glide.with(context).clear(image);
            image.setImageResource(R.drawable.th_add_pic);
        } else {
            Glide.with(context).load(source).apply(ImageOptions.defaultOptions()).into(image);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires for every cell, including the add-picture cell.
                if (listener != null) {
                    listener.onPhotoClick(position);
                }
            }
        });
        return convertView;
    }
}
