package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.component.ActivityComponent;
import com.dorridex.shopping.activity.contract.ViewContract;
import com.dorridex.shopping.activity.net.ErrorCallback;
import com.dorridex.shopping.activity.net.HttpClient;
import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.bean.StringDataBean;

import java.io.File;
import java.util.Map;

/**
 * presenter 的公共部分：绑定的界面和网络请求。
 * 结果只在界面仍然绑定时回调；网络错误也以失败的 StringDataBean（returnCode 为 4000/4001）交给同一个回调。
 */
public abstract class BasePresenter implements ActivityComponent {

    protected ViewContract view;
    private HttpClient httpClient = new HttpClient();

    @Override
    public void attachView(ViewContract view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void cancel() {
        httpClient.cancel();
        httpClient = new HttpClient();
    }

    protected void get(String url, Map<String, String> params, ResponseCallback<StringDataBean> callback) {
        httpClient.get(url, params, guard(callback), errorAsBean(callback));
    }

    protected void post(String url, Map<String, String> params, ResponseCallback<StringDataBean> callback) {
        httpClient.post(url, params, guard(callback), errorAsBean(callback));
    }

    protected void upload(String url, File file, ResponseCallback<StringDataBean> callback) {
        httpClient.upload(url, file, guard(callback), errorAsBean(callback));
    }

    private ResponseCallback<StringDataBean> guard(final ResponseCallback<StringDataBean> callback) {
        return new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                if (view != null) {
                    callback.onSuccess(value == null ? new StringDataBean() : value);
                }
            }
        };
    }

    private ErrorCallback errorAsBean(final ResponseCallback<StringDataBean> callback) {
        return new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    StringDataBean bean = new StringDataBean();
                    bean.setReturnCode(errorCode);
                    bean.setDescription(errorMessage);
                    callback.onSuccess(bean);
                }
            }
        };
    }
}
