/*
 * Base for plain activities: onCreate registers the activity with MyApplication, locks portrait
 * and runs the subclass hooks in a fixed order. onDestroy undoes the registration, unregisters
 * from EventBus and detaches and cancels every attached component. Components added through
 * addComponent share the activity's lifetime and are also cancelled when the loading helper calls
 * its key-back listener. The helper is created lazily on first use. Starting or finishing an
 * activity adds slide animations, and resume and pause are reported to Umeng analytics.
 */
package com.dorridex.shopping.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.component.ActivityComponent;
import com.dorridex.shopping.activity.contract.ViewContract;
import com.dorridex.shopping.views.CustomProgressDialog;
import com.dorridex.shopping.views.LoadingDialogHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends Activity implements ViewContract,LoadingView {
    /**
     * 上下文
     */
    protected Context context = null;
    /**
     * 等待提示框
     */

    private LoadingDialogHelper loadingDialogHelper = null;
    public CustomProgressDialog progressDialog = null;

    /**
     * Null until the first addComponent and set back to null in onDestroy.
     */
    private ArrayList<ActivityComponent> components = null;

    protected void addComponent(ActivityComponent baseActivityComponent) {
        if (components == null) {
            components = new ArrayList<ActivityComponent>();
        }
        components.add(baseActivityComponent);
        // Attach happens as the component is added; detach and cancel happen together in
        // onDestroy.
        baseActivityComponent.attachView(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MyApplication.getInstance() must be non-null here, which needs the application's
        // onCreate to have passed its process check.
        MyApplication.getInstance().addActivity(this);
        context = this;
        // 设置竖屏
        lockPortrait();
        // Order matters: intent data is read before the layout is set, the layout exists before
        // initViews, views exist before bindListeners, and listeners are bound before loadData.
        // initData runs last, for registrations (EventBus) that need the loaded screen.
        initIntentData();
        setContentView(getLayoutId());
        // The view argument is null because the layout is already the content view; subclasses
        // find views through the activity.
        initViews(BaseActivity.this, null);
        bindListeners();
        loadData();
        initData();

        PushAgent.getInstance(context).onAppStart();
    }

    @Override
    protected void onDestroy() {
        // Checked first so activities that never registered are skipped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        MyApplication.getInstance().removeActivity(this);
        // 解绑所有组件
        if (components != null) {
            for (ActivityComponent baseActivityComponent : components) {
                baseActivityComponent.detachView();
                baseActivityComponent.cancel();
            }
            components.clear();
            components = null;
        }
        super.onDestroy();
        // Runs after super.onDestroy; if no dialog was ever shown, ensureDialogHelper creates a
        // helper just to hide it.
        hideLoading();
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

    /**
     * The field is assigned before setOnDialogKeyBackListener is called, so that method's own
     * ensureDialogHelper call sees a helper and does not recurse. The default listener cancels
     * every attached component.
     */
    private void ensureDialogHelper() {
        if (loadingDialogHelper == null) {
            loadingDialogHelper = new LoadingDialogHelper(this);
            setOnDialogKeyBackListener(new LoadingDialogHelper.OnDialogKeyBackListener() {
                @Override
                public void onKeyBackListener() {
                    notifyComponentsKeyBack();
                }
            });
        }
    }

    private void notifyComponentsKeyBack() {
        if (components != null) {
            for (ActivityComponent baseActivityComponent : components) {
                baseActivityComponent.cancel();
            }
        }
    }

    /**
     * 弹出加载框
     */
    @Override
    public void showLoading() {
        ensureDialogHelper();
            loadingDialogHelper.showWaitingDialog(this.getString(R.string.waiting_str));
    }

    /**
     * 隐藏滚动框
     */
    @Override
    public void hideLoading() {
        ensureDialogHelper();
        loadingDialogHelper.hideWaitingDialog();
    }

    /**
     * 显示Toast消息
     */
    @Override
    public void showToast(String message) {
        ToastUtil.show(message);
    }

    /**
     * 初始化传入的数据
     */
    protected void initIntentData() {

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
     * 最后一步，数据加载之后（如注册 EventBus）
     */
    protected void initData() {
    }

    @Override
    public Context getContext() {
        return context;
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so each visible period is reported to Umeng as
        // a pair.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void logMessage(Object message) {
        // A null message throws NullPointerException from toString.
        LogUtil.getInstance().log("test", message.toString());
    }

    /**
     * Its public (View) signature lets a layout's android:onClick attribute name it.
     */
    public void onBackClick(View view){
        finish();
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadEnd() {
    }

}
