/*
 * Changes the account's phone number: the user requests an "UPDATE_PHONE_NO" SMS code for the new
 * number, then submits that number with the code to MODIFY_PHONE_URL through profilePresenter.
 * Both presenters are built in initViews and used from onClick. A successful StringDataBean
 * reaching either logMessage or onSuccess closes the screen, each with its own toast; any other
 * result leaves the screen open.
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
import com.dorridex.shopping.activity.listener.SuccessListener;
import com.dorridex.shopping.activity.ui.AutoHideSoftInputActivity;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.StringDataBean;

import java.util.HashMap;

/**
 * 修改手机号
 */

public class ModifyPhoneActivity extends AutoHideSoftInputActivity implements View.OnClickListener,ResultListener,SuccessListener {
    //点击下一步
    private TextView nextBtn;
    private EditText phoneEt;
    private TextView getCodeTv;
    //验证码
    private EditText smsCodeEt;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_phone;
    }

    @Override
    public void initViews(Context context,View view) {
        profilePresenter=new AddressPresenter();
        addComponent(profilePresenter);

        smsPresenter=new SmsCodePresenter();
        addComponent(smsPresenter);

        phoneEt=(EditText)findViewById(R.id.tel_et);
        smsCodeEt=(EditText)findViewById(R.id.sms_et);
        nextBtn=(TextView)findViewById(R.id.next_btn);
        getCodeTv=(TextView) findViewById(R.id.get_code_tv);
    }

    @Override
    public void bindListeners() {
        nextBtn.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);
    }
    @Override
    public void logMessage(Object msg) {
        if(msg instanceof StringDataBean){
            StringDataBean dataBean=(StringDataBean)msg;
            if(dataBean.isSuccess()){
                ToastUtil.show("修改成功");
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        //使用新手机号接收验证码
        String phoneNo=phoneEt.getText().toString();
        // The typed number is the new one, and it serves both the code request and the submission.
        switch (v.getId()){
            case R.id.next_btn:
                String smsCode=smsCodeEt.getText().toString();
                // Before submitting, only an empty number is rejected. checkPhone is applied only
                // to the code request, and the SMS code is sent as typed, even when empty.
                if(StringUtils.isEmpty(phoneNo)){
                    showToast("用户名不能为空");
                }else{
                    //提交
                    ToastUtil.showLoading(this);
                    submitNewPhone(phoneNo,smsCode);
                }
                break;
            case R.id.get_code_tv: {
                //获取验证码
                if (StringUtils.checkPhone(context, phoneNo, true)) {
                    ToastUtil.showLoading(this);
                    requestSmsCode(phoneNo);
                    // The countdown starts when the request goes out, independent of the send
                    // result.
                    startCountDown();
                }
                break;
            }
        }
    }

    protected void requestSmsCode( String phoneNo) {
        String url = ApiConstants.SMS_CODE_URL + "/phoneNumber";
        // The "UPDATE_PHONE_NO" type goes to the same SMS endpoint as the other screens.
        smsPresenter.sendSmsCode(url,phoneNo, "UPDATE_PHONE_NO");
    }

    @Override
    public void onEmpty() {

    }


    //提交新的手机号
    private void submitNewPhone(String newPhoneNo,String smsCode){
         // The body holds only newPhoneNo and smsCode.
         HashMap<String, String> params = new HashMap<>();
        params.put("newPhoneNo",newPhoneNo);
        params.put("smsCode",smsCode);
        showLoading();
        profilePresenter.post(ApiConstants.MODIFY_PHONE_URL,params);
    }

    /**
     * Static entry point that adds no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ModifyPhoneActivity.class);
        context.startActivity(intent);
    }

    /**
     * Both presenters are assigned in initViews; their declarations sit below the methods that use
     * them.
     */
    private AddressPresenter profilePresenter =null;
    private SmsCodePresenter smsPresenter=null;

    @Override
    public void onSmsResult(StringDataBean result) {
        String msg="";
        if(!result.isSuccess()){
            // A failed send shows the result's description; a successful one shows a fixed
            // confirmation.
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
        // Only a successful result closes the screen; otherwise the entered number and code stay
        // in place.
        if(result instanceof StringDataBean && result.isSuccess()){
            showToast("操作成功");
            finish();
        }
    }
}
