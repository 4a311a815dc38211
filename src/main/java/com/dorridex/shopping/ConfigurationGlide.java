/*
 * Sets Glide's app-wide defaults: requests decode to ARGB_8888 unless they override the format,
 * and the disk cache sits in the app's internal cache directory under the folder name given,
 * capped at the size given. registerComponents adds nothing, so Glide's standard loaders stay in
 * place.
 */
package com.dorridex.shopping;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;

/**
 * In applyOptions the cache size 1024*1024*10 works out to 10,485,760 bytes (10 MB).
 */
public class ConfigurationGlide implements GlideModule {

    /**
     * 具体配置
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        //1.设置图片加载的格式
        //2.设定硬盘的缓存

        //把Glide默认的设置为最好格式
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));

        // 设置磁盘缓存的名称和大小
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "aaa", 1024*1024*10));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

    }
}
