package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.view.View;

/**
 * 界面的生命周期步骤：布局、查找视图、绑定监听、加载数据，以及加载框
 */
public interface LoadingView {

    int getLayoutId();

    /**
     * 查找并初始化视图，view 为 Fragment 的根视图（Activity 为 null）
     */
    void initViews(Context context, View view);

    /**
     * 绑定监听，视图已经存在
     */
    void bindListeners();

    /**
     * 加载数据，视图和监听已经就绪
     */
    void loadData();

    void showLoading();

    void hideLoading();
}
