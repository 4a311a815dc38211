/*
 * Receives WeChat's payment result. The launch intent goes to WeixinPayManager.handleIntent with
 * this activity as the event handler. onResp then posts a WeiXin event on EventBus carrying the
 * response type and error code, and closes the screen.
 */
package com.dorridex.shopping.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorridex.shopping.bean.weixin.WeiXin;
import com.dorridex.shopping.function.pay.WeixinPayManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果的回调界面（微信按 包名.wxapi.WXPayEntryActivity 调起），把结果经 EventBus 发给支付界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the manager reports the intent as not handled, the screen closes at once instead of
        // waiting for onResp to close it.
        if (!WeixinPayManager.getInstance().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result when this activity is reused.
        setIntent(intent);
        WeixinPayManager.getInstance().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The third WeiXin field is null, so subscribers get only the response type and errCode.
        EventBus.getDefault().post(new WeiXin(resp.getType(), resp.errCode, null));
        finish();
    }
}
