/*
 * Builds Glide request options that use one drawable both as the loading placeholder and as the
 * error image, with presets for general images, avatars and logos.
 */
package com.dorridex.shopping.config;

import com.bumptech.glide.request.RequestOptions;
import com.dorridex.shopping.R;

/**
 * Glide 加载图片的选项（加载中和失败时的占位图）
 */
public class ImageOptions {

    public static RequestOptions defaultOptions() {
        return withPlaceholder(R.drawable.core_default_image);
    }

    public static RequestOptions getAvatarOptions() {
        return withPlaceholder(R.drawable.core_default_avatar);
    }

    public static RequestOptions logoOptions() {
        return withPlaceholder(R.drawable.core_default_logo);
    }

    public static RequestOptions withPlaceholder(int drawableRes) {
        // Each call returns new options, so callers can add settings per request.
        return new RequestOptions().placeholder(drawableRes).error(drawableRes);
    }
}
