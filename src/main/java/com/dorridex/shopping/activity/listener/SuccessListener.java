package com.dorridex.shopping.activity.listener;

import com.dorridex.shopping.bean.StringDataBean;

/**
 * 提交请求的结果
 */
public interface SuccessListener {

    void onSuccess(StringDataBean result);
}
