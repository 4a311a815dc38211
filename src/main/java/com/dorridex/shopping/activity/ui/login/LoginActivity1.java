/*
 * Shows the SMS-code login form and routes its links: one control opens registration, one switches
 * to account login through LoginActivity2, and the get-code button checks the typed phone number
 * before showing loading and starting the countdown on itself. initViews builds the login
 * presenter and looks up the views. bindListeners then makes this activity the single click
 * handler for all four controls, so onClick tells them apart by view id.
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
import com.dorridex.shopping.activity.presenter.SimpleLoginPresenter;
import com.dorridex.shopping.activity.ui.AutoHideSoftInputActivity;

/**
 * 使用验证码登录界面
 */

public class LoginActivity1 extends AutoHideSoftInputActivity implements View.OnClickListener {
    //点击下一步
    private TextView nextBtn;
    private EditText phoneEt;
    private TextView getCodeTv;
    //密码
    private EditText passwordEt;
    private TextView changeLoginWayTv;

    //点击新用户注册
    private TextView toRegisterTv;

    @Override
    public void initViews(Context context , View view) {
        loginPresenter=new SimpleLoginPresenter();
        addComponent(loginPresenter);

        phoneEt=(EditText)findViewById(R.id.tel_et);
        passwordEt=(EditText)findViewById(R.id.pwd_et);
        getCodeTv=(TextView) findViewById(R.id.get_code_tv);
        nextBtn=(TextView)findViewById(R.id.next_btn);
        toRegisterTv=(TextView)findViewById(R.id.to_register_tv);
        changeLoginWayTv=(TextView) findViewById(R.id.chang_login_way_tv);
    }

    @Override
    public void bindListeners() {
        nextBtn.setOnClickListener(this);
        toRegisterTv.setOnClickListener(this);
        changeLoginWayTv.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.to_register_tv:
                RegisterActivity.start(context);
                break;
            case R.id.next_btn:
                break;
            case R.id.chang_login_way_tv:
                LoginActivity2.launch(context);
                break;
            case R.id.get_code_tv:
                // StringUtils.getText reads the phone field here, where the other screens call
                // getText().toString() directly.
                String phoneNum=StringUtils.getText(phoneEt);
                // When checkPhone rejects the number nothing else happens. Only a valid number
                // shows loading and starts the countdown with 60000 and 1000 on getCodeTv.
                if(StringUtils.checkPhone(context,phoneNum,true)){
                    ToastUtil.showLoading(this);
                    new SmsCountDownTimer(this,60000,1000,getCodeTv,null).start();
                }
                break;
        }
    }

    @Override
    public void logMessage(Object msg) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login1;
    }
    /**
     * Static entry point used by other screens; it adds no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginActivity1.class);
        context.startActivity(intent);
    }

    public void onEmpty() {

    }
    /**
     * Declared at the end of the class but assigned in initViews.
     */
    private SimpleLoginPresenter loginPresenter=null;
}
