/*
 * Base for activities that host fragments: onCreate colours the status bar, registers the activity
 * with MyApplication, locks portrait and sets the layout before calling the subclass hooks.
 * onDestroy removes the activity from the list and hides the loading dialog. It also passes every
 * touch to listeners that fragments register, such as AutoHideSoftInputFragment, before normal
 * dispatch. This lets fragments react to touches anywhere in the window without consuming them.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.views.LoadingDialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public abstract class BaseFragmentActivity extends FragmentActivity implements LoadingView{

    /**
     * 上下文
     */
    protected Context context = null;
    /**
     * 等待提示框
     */
    private LoadingDialogHelper loadingDialogHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*单独沉浸式处理*/
        StringUtils.setStatusBarColor(this, R.color.statu_bar_color2);

        // Needs MyApplication.getInstance() to be non-null, as in BaseActivity.
        MyApplication.getInstance().addActivity(this);
        context = this;
        // 设置竖屏
        lockPortrait();
        /*设置内容视图*/
        setContentView(getLayoutId());
        // The status bar is set and the layout is in place before initViews, bindListeners and
        // loadData run, in that order.
        initViews(BaseFragmentActivity.this,null);
        bindListeners();
        loadData();
    }

    @Override
    protected void onDestroy() {

        MyApplication.getInstance().removeActivity(this);

        super.onDestroy();
        hideLoading();
    }

    /**
     * 绑定监听
     */
    @Override
    public void bindListeners() {
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {
    }

    /**
     * 指定Activity 是竖屏还是横行显示 默认适竖屏显示，需要横屏请在子类覆写
     */
    protected void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 对话框取消监听
     */
    public void setOnDialogKeyBackListener(LoadingDialogHelper.OnDialogKeyBackListener onDialogKeyBackListener) {
        ensureDialogHelper();
        loadingDialogHelper.setOnDialogKeyBackListener(onDialogKeyBackListener);
    }

    private void ensureDialogHelper() {
        if (loadingDialogHelper == null) {
            // Unlike BaseActivity, the default key-back listener does nothing, since this class
            // keeps no components; the field is set before the listener call, which stops
            // ensureDialogHelper from recursing.
            loadingDialogHelper = new LoadingDialogHelper(this);
            setOnDialogKeyBackListener(new LoadingDialogHelper.OnDialogKeyBackListener() {
                @Override
                public void onKeyBackListener() {
                }
            });
        }
    }

    /**
     * 弹出加载框
     */
    public void showLoading() {
        ensureDialogHelper();
        // Uses the helper's no-argument showWaitingDialog, not the waiting_str message the other
        // base classes pass.
        loadingDialogHelper.showWaitingDialog();
    }

    /**
     * 隐藏滚动框
     */
    public void hideLoading() {
        ensureDialogHelper();
        loadingDialogHelper.hideWaitingDialog();
    }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //添加一个接口回调函数集合
    private ArrayList<OnActivityTouchListener> touchListeners=new ArrayList<>(10);
    /**
     * 回调函数接口,此回调函数用于隐藏软件盘
     */
    public interface  OnActivityTouchListener{
        boolean onTouch(MotionEvent event);
    }
    //分发触摸事件，先交给已注册的各个fragment的回调处理
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A listener must not register or unregister during onTouch, since changing the list
        // inside this for-each loop throws ConcurrentModificationException.
        for (OnActivityTouchListener listener:touchListeners) {
            if (listener!=null){
                // The returned boolean is ignored, so no listener can stop the touch from reaching
                // the views.
                listener.onTouch(event);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 注册回调函数接口，每个fragment都可以注册自己的回调函数，用完后需要解绑
     */
    public void registerMyOnTouchListener(OnActivityTouchListener onTouchListener){

        touchListeners.add(onTouchListener);
    }
    /**
     * 解绑回调函数接口
     */
    public void unregisterMyOnTouchListener(OnActivityTouchListener onTouchListener) {
        touchListeners.remove(onTouchListener);
    }

    /**
     * 统一的返回，适用所有需要返回功能的Activity
     * @param view
     */
    public void onBackClick(View view){
        finish();
    }

}
