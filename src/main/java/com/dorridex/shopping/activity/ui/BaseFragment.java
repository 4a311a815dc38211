/*
 * Base for fragments: onCreateView inflates the layout once and keeps it in rootView, so
 * initViews, bindListeners and loadData run only on the first call for a given instance, while
 * initListeners runs on every call. onDestroy hides the loading dialog, detaches and cancels
 * attached components and drops any EventBus registration. The lazily created loading helper and
 * the component list work as in BaseActivity, with the default key-back listener cancelling
 * components.
 */
package com.dorridex.shopping.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.component.ActivityComponent;
import com.dorridex.shopping.activity.contract.ViewContract;
import com.dorridex.shopping.views.CustomProgressDialog;
import com.dorridex.shopping.views.LoadingDialogHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment的父类
 * 本类只对获取数据，显示，交互等操作进行控制存储，具体实现由不同组件进行处理
 */
@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment implements ViewContract, LoadingView {

    private LoadingDialogHelper loadingDialogHelper = null;

    /**
     * 根视图
     */
    public View rootView = null;
    /**
     * 根视图对应的上下文环境
     */
    protected Context activityContext = null;


    public boolean allowBack() {
        return true;
    }

    /**
     * 滚动框
     */
    public CustomProgressDialog progressDialog = null;

    /**
     * Null until the first addComponent and again after onDestroy.
     */
    private ArrayList<ActivityComponent> components = null;


    protected void addComponent(ActivityComponent baseFragmentComponent) {
        if (components == null) {
            components = new ArrayList<ActivityComponent>();
        }
        components.add(baseFragmentComponent);
        baseFragmentComponent.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /**
         * 根视图对应的上下文环境
         */
        activityContext = getActivity();


        // rootView survives as long as the fragment instance does, for example when its view is
        // destroyed on the back stack, so a later call reuses it and skips setup.
        if (rootView == null) {
            // Inflated with a null parent, so the layout root's own layout_ attributes are dropped
            // and the container that adds it supplies default layout params.
            rootView = inflater.inflate(getLayoutId(), null);
            // 初始化视图
            initViews(getActivity(), rootView);
            bindListeners();
            // 初始化数据
            loadData();
        }else{
            ViewParent p = rootView.getParent();
            if (p instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) p;
                // A View can have only one parent; returning it while still attached to the old
                // container would make the new add throw IllegalStateException.
                parent.removeView(rootView);
            }
        }
        // 初始化监听
        initListeners();

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 隐藏滚动框
        hideLoading();

        // 解绑所有组件
        if (components != null) {
            for (ActivityComponent baseFragmentComponent : components) {
                baseFragmentComponent.detachView();
                baseFragmentComponent.cancel();
            }
            components.clear();
            components = null;
        }

        // Checked first so fragments that never registered are skipped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // FLAG_ACTIVITY_NO_USER_ACTION keeps the launch from counting as the user leaving, so the
        // host activity's onUserLeaveHint is not called; the flag is added to the caller's own
        // Intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivity(intent);
    }

    /**
     * 对话框取消监听
     */
    public void setOnDialogKeyBackListener(LoadingDialogHelper.OnDialogKeyBackListener onDialogKeyBackListener) {
        ensureDialogHelper();
        loadingDialogHelper.setOnDialogKeyBackListener(onDialogKeyBackListener);
    }

    @Override
    public void showLoading() {
        ensureDialogHelper();
        // getString needs the fragment to be attached to an activity; otherwise it throws
        // IllegalStateException.
        loadingDialogHelper.showWaitingDialog(this.getString(R.string.waiting_str));
    }

    @Override
    public void hideLoading() {
        ensureDialogHelper();
        loadingDialogHelper.hideWaitingDialog();
    }

    private void ensureDialogHelper() {
        if (loadingDialogHelper == null) {
            // The helper binds to whatever getActivity() returns on first use, so the first call
            // must come while attached; assigning the field before the listener call stops
            // ensureDialogHelper from recursing.
            loadingDialogHelper = new LoadingDialogHelper(getActivity());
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
            for (ActivityComponent baseFragmentComponent : components) {
                baseFragmentComponent.cancel();
            }
        }
    }


    /**
     * 显示Toast消息
     */
    @Override
    public void showToast(String message) {
        ToastUtil.show(message);
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public void loadData() {

    }

    /**
     * Logs nothing, unlike BaseActivity's version.
     */
    @Override
    public void logMessage(Object message) {
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {

    }

    /**
     * 初始化监听
     */
    protected void initListeners() {

    }
}
