/*
 * Sets the user's avatar to the address of an image that is already uploaded. upload posts picUrl
 * as headUrl and shows a failure through showFailure from DeleteAddressPresenter. It then reports
 * success or failure to the view as an UploadView.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.UploadView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.HashMap;

/**
 * 设置头像：把已上传图片的地址设为用户头像，结果交给 UploadView
 */
public class UploadPresenter extends DeleteAddressPresenter {

    /**
     * @param picUrl 已上传图片的地址（前两个参数调用方传空，不使用）
     */
    public void upload(String type, String name, String picUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("headUrl", picUrl);
        post(ApiConstants.MODIFY_HEAD_URL, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                // The loading indicator is hidden here although upload does not show it.
                view.hideLoading();
                if (!value.isSuccess()) {
                    showFailure(value);
                }
                ((UploadView) view).onUploadComplete(value.isSuccess());
            }
        });
    }
}
