/*
 * Receives Umeng push messages, logs the body extra and hands it to MyNotificationService as the
 * UmengMsg extra through startService; a missing body extra is forwarded as null.
 */
package com.dorridex.shopping;

import android.content.Context;
import android.content.Intent;

import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.function.push.MyNotificationService;
import com.umeng.message.UmengMessageService;

public class UmengNotificationService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        String content = intent.getStringExtra("body");
        LogUtil.getInstance().log("test","UmengNotificationService--"+content);
        Intent dataIntent = new Intent();
        dataIntent.setClass(context, MyNotificationService.class);
        dataIntent.putExtra("UmengMsg", content);
        context.startService(dataIntent);
    }

}
