package com.dorridex.shopping;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.c.c;
import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.e.g;
import com.bumptech.glide.h;
import com.bumptech.glide.load.b.b.f;
import com.bumptech.glide.load.b_2;

/**
 * In the first method the cache size 1024*1024*10 works out to 10,485,760 bytes (10 MB).
 */
public class ConfigurationGlide implements c {

    /**
     * 具体配置
     */
    @Override
    public void a(@NonNull Context context, @NonNull d_2 builder) {
        //1.设置图片加载的格式
        //2.设定硬盘的缓存

        //把Glide默认的设置为最好格式
        builder.a(new g().a(b_2.PREFER_ARGB_8888));

        // 设置磁盘缓存的名称和大小
        builder.a(new f(context, "aaa", 1024*1024*10));
    }

    /**
     * Left empty, so nothing is added to the registry here.
     */
    @Override
    public void a(@NonNull Context context, @NonNull c_2 glide, @NonNull h registry) {

    }
}
