/*
 * Resets a forgotten password on one screen in two steps: the user asks for an SMS code for a
 * phone number, then submits the phone, the new password and the code. Both buttons go through
 * onClick, which validates the input and hands the request to SmsCodePresenter or
 * ResetPasswordPresenter. Both presenters are created and registered with addComponent in
 * initViews, and onClick depends on that having run. Results arrive through the ResultListener and
 * SuccessListener callbacks: onSmsResult shows a toast, and a successful onSuccess closes the
 * screen.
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
import com.dorridex.shopping.activity.presenter.ResetPasswordPresenter;
import com.dorridex.shopping.activity.presenter.SmsCodePresenter;
import com.dorridex.shopping.activity.listener.ResultListener;
import com.dorridex.shopping.activity.listener.SuccessListener;
import com.dorridex.shopping.activity.ui.AutoHideSoftInputActivity;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.StringDataBean;

import java.util.HashMap;

/**
 * 忘记密码（重置密码）
 */

public class ForgetPwdActivity extends AutoHideSoftInputActivity implements View.OnClickListener, ResultListener, SuccessListener {
    //点击下一步
    private TextView nextBtn;
    //输入的验证码
    private EditText smsCodeEt;
    //获取验证码按钮
    private TextView getCodeTv;
    //输入的密码
    private EditText passwordEt;
    //输入的手机号
    private EditText phoneEt;

    private ResetPasswordPresenter resetPresenter = null;

    private SmsCodePresenter smsPresenter=null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }



    @Override
    public void initViews(Context context , View view) {
        resetPresenter = new ResetPasswordPresenter();
        addComponent(resetPresenter);

        smsPresenter=new SmsCodePresenter();
        addComponent(smsPresenter);

        phoneEt=(EditText)findViewById(R.id.tel_et);
        passwordEt=(EditText)findViewById(R.id.pwd_et);
        smsCodeEt=(EditText)findViewById(R.id.sms_et);
        nextBtn=(TextView)findViewById(R.id.next_btn) ;
        getCodeTv=(TextView)findViewById(R.id.get_code_tv);
    }

    @Override
    public void bindListeners() {
        nextBtn.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone number is read once before the switch because both buttons need it.
        String phoneNum=phoneEt.getText().toString();
        switch (v.getId()){
            case R.id.next_btn:
                String password=passwordEt.getText().toString();
                String smsCode=smsCodeEt.getText().toString();
                // Only the phone is checked for emptiness here. The password must pass
                // checkPassword before anything is submitted. The SMS code is not checked locally,
                // so an empty code is still submitted.
                if(StringUtils.isEmpty(phoneNum)){
                    showToast("用户名不能为空");
                }else if(StringUtils.checkPassword(context,password,true)){
                    //提交
                    ToastUtil.showLoading(this);
                    submitResetForm(phoneNum,password,smsCode);
                }
                break;
            case R.id.get_code_tv:
                //获取验证码
                if(StringUtils.checkPhone(context,phoneNum,true)){
                    ToastUtil.showLoading(this);
                    requestSmsCode(phoneNum);
                    // The countdown starts as soon as the request is issued, not when onSmsResult
                    // reports success, so it also runs after a failed send.
                    startCountDown();
                }
                break;
        }

    }

    @Override
    public void logMessage(Object msg) {

    }

    protected void requestSmsCode(String phoneNo) {
        // The literal segment "/phoneNumber" is appended to the base URL. The actual number goes
        // to sendSmsCode as a separate argument, with the "RESET_PWD" type that marks this request
        // as a reset.
        String url = ApiConstants.SMS_CODE_URL + "/phoneNumber";
        smsPresenter.sendSmsCode(url,phoneNo, "RESET_PWD");
    }

    //重置密码
    private void submitResetForm(String phoneNo,String password,String smsCode){
        // The keys phoneNo, password and smsCode form the reset request body handed to
        // resetPresenter.submit.
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNo",phoneNo);
        params.put("password",password);
        params.put("smsCode",smsCode);
        resetPresenter.submit(params);
    }
    /**
     * Static entry point that adds no extras; nothing in this class reads the intent.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onEmpty() {

    }

    @Override
    public void onSmsResult(StringDataBean result) {
        // On a failed send the result's description is shown, and on success a fixed confirmation,
        // so exactly one toast appears either way.
        String msg="";
        if(!result.isSuccess()){
            msg=result.getDescription();
        }else{
            msg="验证码发送成功";
        }
        ToastUtil.show(msg);
    }
    private void startCountDown(){
        new SmsCountDownTimer(this,60000,1000,getCodeTv,null).start();
    }

    @Override
    public void onSuccess(StringDataBean result) {
        // Only a successful result closes the screen; a failed one leaves the entered phone,
        // password and code in place for another try.
        if(result instanceof StringDataBean){
            if(result.isSuccess()){
                showToast("操作成功");
                finish();
                return;
            }
        }
    }
}
