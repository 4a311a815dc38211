/*
 * Changes the login password after SMS verification: the user requests a "RESET_PWD" code for a
 * phone number, then submits the new password with the code to MODIFY_PASSWORD_URL through
 * profilePresenter. The "from" extra, set by launchFromMain or launchFromSettings, is copied into
 * fromSource in initViews. It decides whether the tip text is shown and whether back exits the app
 * or only closes this screen. A successful result reported to logMessage closes the screen.
 */
package com.dorridex.shopping.activity.ui.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.SmsCountDownTimer;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.presenter.AddressPresenter;
import com.dorridex.shopping.activity.presenter.SmsCodePresenter;
import com.dorridex.shopping.activity.listener.ResultListener;
import com.dorridex.shopping.activity.ui.AutoHideSoftInputActivity;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.StringDataBean;

import java.util.HashMap;

/**
 * 修改登录密码
 */

public class ModifyActivity extends AutoHideSoftInputActivity implements View.OnClickListener,ResultListener {
    //点击下一步
    private TextView nextBtn;
    private EditText phoneEt;
    private TextView getCodeTv;
    //密码
    private EditText newPasswordEt;
    //验证码
    private EditText smsCodeEt;
    //如果从首页过来，显示提示
    private TextView showTipTv;
    /**
     * The "set" default is overwritten in initViews by the intent extra, which is null when the
     * screen is started without one. The "main".equals checks then treat null the same as "set".
     */
    private String fromSource="set";

    private AddressPresenter profilePresenter =null;

    private SmsCodePresenter smsPresenter=null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    public void initViews(Context context , View view) {
        profilePresenter=new AddressPresenter();
        addComponent(profilePresenter);

        smsPresenter=new SmsCodePresenter();
        addComponent(smsPresenter);

        fromSource=getIntent().getStringExtra("from");

        phoneEt=(EditText)findViewById(R.id.tel_et);
        newPasswordEt =(EditText)findViewById(R.id.pwd_et);
        smsCodeEt=(EditText)findViewById(R.id.sms_et);
        nextBtn=(TextView)findViewById(R.id.next_btn);
        getCodeTv=(TextView) findViewById(R.id.get_code_tv);
        showTipTv=(TextView)findViewById(R.id.show_tip_tv);
        if("main".equals(fromSource)){
            showTipTv.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the tip's space in the layout, so the form sits in the same place
            // for both entry paths.
            showTipTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void bindListeners() {
        nextBtn.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);

    }
    @Override
    public void onBackClick(View view){
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        // When entered from the main screen, leaving this screen exits the app; from settings,
        // back behaves normally.
        if("main".equals(fromSource)){
            StringUtils.exitApp();
        }else{
            super.onBackPressed();
        }
    }
    @Override
    public void logMessage(Object msg) {
        // Only success shows a toast and closes the screen; on failure the presenter shows the
        // server's message.
        if(msg instanceof StringDataBean){
            StringDataBean dataBean=(StringDataBean)msg;
            if(dataBean.isSuccess()){
                ToastUtil.show("修改成功");
                finish();

                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
         // Read once before the switch because both buttons use the phone number.
         String phoneNo=phoneEt.getText().toString();
            switch (v.getId()){
            case R.id.next_btn:
                String newPassword= newPasswordEt.getText().toString();
                String smsCode=smsCodeEt.getText().toString();
                // Only the phone is checked for emptiness. The new password must pass
                // checkPassword, and the code is sent as typed, even when empty.
                if(StringUtils.isEmpty(phoneNo)){
                    showToast("用户名不能为空");
                }else if(StringUtils.checkPassword(context, newPassword, true)){
                    //提交
                    ToastUtil.showLoading(this);
                    submitNewPassword( newPassword,smsCode);
                }
                break;
            case R.id.get_code_tv: {
                //获取验证码
                if (StringUtils.checkPhone(context, phoneNo, true)) {
                    ToastUtil.showLoading(this);
                    requestSmsCode(phoneNo);
                    startCountDown();
                }
                break;
            }
        }
    }

    /**
     * Only newPassword and smsCode go into this request body; the phone number is used only to
     * request the code.
     */
    public void submitNewPassword(String newPassword,String smsCode){
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("newPassword",newPassword);
        params.put("smsCode",smsCode);
        profilePresenter.post(ApiConstants.MODIFY_PASSWORD_URL,params);
    }

    protected void requestSmsCode( String phoneNo) {
        // Same endpoint as ForgetPwdActivity for the same "RESET_PWD" type.
        String url = ApiConstants.SMS_CODE_URL + "/phoneNumber";
        smsPresenter.sendSmsCode(url,phoneNo, "RESET_PWD");
    }

    /**
     * The countdown starts right after the code request is issued, whether or not the send
     * succeeds.
     */
    private void startCountDown(){
        new SmsCountDownTimer(this,60000,1000,getCodeTv,null).start();
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onSmsResult(StringDataBean result) {
        String msg="";
        // A failed send shows the result's description; a successful one shows a fixed
        // confirmation.
        if(!result.isSuccess()){
            msg=result.getDescription();
        }else{
            msg="验证码发送成功";
        }
        ToastUtil.show(msg);
    }



    /**
     * 从首页进入
     * @param context
     */
    public static void launchFromMain(Context context) {
        // The "main" extra makes the tip visible and makes back exit the app.
        Intent intent = new Intent(context, ModifyActivity.class);
        intent.putExtra("from","main");
        context.startActivity(intent);
    }

    /**
     * 从设置页面过来
     * @param context
     */
    public static void launchFromSettings(Context context) {
        // The "set" extra hides the tip and keeps normal back behaviour.
        Intent intent = new Intent(context, ModifyActivity.class);
        intent.putExtra("from","set");
        context.startActivity(intent);
    }
}
