/*
 * Logs a user in with either account and password or phone and SMS code, both on one screen. Two
 * tabs switch between accountLayout and telLayout, and the visibility of telLayout is the only
 * record of the current mode. next_btn reads that visibility to pick which fields to validate, and
 * submitLogin reads it again to set authType. Both modes post the same password-grant parameter
 * set to LOGIN_URL through loginPresenter. On success, logMessage stores the access and refresh
 * tokens in UserManager, calls MyService.sendPersonalInfoAction and opens MainFragmentActivity.
 * Back exits the app instead of returning.
 */
package com.dorridex.shopping.activity.ui.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.util.SmsCountDownTimer;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.util.UserManager;
import com.dorridex.shopping.activity.presenter.DeleteAddressPresenter;
import com.dorridex.shopping.activity.presenter.SmsCodePresenter;
import com.dorridex.shopping.activity.listener.ResultListener;
import com.dorridex.shopping.activity.ui.AutoHideSoftInputActivity;
import com.dorridex.shopping.activity.ui.BaseHtmlActivity;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.service.MyService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用账号登录界面
 */

public class LoginActivity2 extends AutoHideSoftInputActivity implements View.OnClickListener,ResultListener {
    //点击下一步
    private TextView nextBtn;
    //用户名
    private EditText userNameEt;
    //密码
    private EditText passwordEt;
    private TextView getCodeTv;
    //切换登录方式按钮 切换到短信登录
    private TextView changeLoginWayTv;

    //点击忘记密码按钮
    private TextView toForgetPwdTv;

    //点击新用户注册
    private TextView toRegisterTv;

    private View accountLoginTab, phoneLoginTab, accountLayout, telLayout;


    //短信登录，手机号输入
    private EditText phoneEt;
    //短信登录，验证码输入
    private EditText smsCodeEt;

    @Override
    protected void lockPortrait() {
        super.lockPortrait();
        // Full-screen window flags are added after the base portrait lock has run.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void initViews(Context context , View view) {
        // UserManager is initialised here, before any login result can reach logMessage, which
        // stores the tokens through it.
        UserManager.getInstance(this.context).init(this.context);
        // Every login request built in submitLogin goes through this presenter.
        loginPresenter=new DeleteAddressPresenter();
        addComponent(loginPresenter);
        smsPresenter=new SmsCodePresenter();
        addComponent(smsPresenter);
        userNameEt = (EditText) findViewById(R.id.user_name_et);
        passwordEt = (EditText) findViewById(R.id.pwd_et);
        phoneEt = (EditText) findViewById(R.id.tel_et);
        smsCodeEt = (EditText) findViewById(R.id.sms_et);

        nextBtn = (TextView) findViewById(R.id.next_btn);
        getCodeTv = (TextView) findViewById(R.id.get_code_tv);
        toRegisterTv = (TextView) findViewById(R.id.to_register_tv);
        toForgetPwdTv = (TextView) findViewById(R.id.to_forget_pwd_tv);


        changeLoginWayTv = (TextView) findViewById(R.id.chang_login_way_tv);
        accountLoginTab = findViewById(R.id.login_type_tv1);
        phoneLoginTab = findViewById(R.id.login_type_tv2);
        telLayout = findViewById(R.id.tel_layout);
        accountLayout = findViewById(R.id.account_layout);
    }

    @Override
    public void logMessage(Object msg) {
        // Only a successful StringDataBean is handled. Anything else, including a failed login, is
        // ignored here and the screen stays open.
        if (msg instanceof StringDataBean) {
            StringDataBean dataBean = (StringDataBean) msg;
            if (dataBean.isSuccess()) {

                try {
                    //{"access_token"="xxxx","refresh_token":"xxxx"}
                    //解析登录数据
                    JSONObject jo = new JSONObject(dataBean.getData());
                    // optString returns an empty string for a missing key. A response without
                    // tokens therefore still stores empty values and still navigates to the main
                    // screen.
                    String accessToken = jo.optString("access_token");
                    UserManager mgr = UserManager.getInstance(context);
                    mgr.setAccessToken(accessToken);
                    mgr.setRefreshToken(jo.optString("refresh_token"));
                    MyService.sendPersonalInfoAction();
                    MainFragmentActivity.start(context, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public void bindListeners() {
        getCodeTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        toRegisterTv.setOnClickListener(this);
        toForgetPwdTv.setOnClickListener(this);
        //切换成短信登录
        changeLoginWayTv.setOnClickListener(this);
        findViewById(R.id.xieyi_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // The agreement link opens BaseHtmlActivity with the agreement URL, a
                 // single-space title and the userAgent flag, started with request code 676.
                 Intent intent = new Intent(context, BaseHtmlActivity.class);
                String url = ApiConstants.USER_AGREEMENT_URL;
                LogUtil.getInstance().debug("test", url);
                intent.putExtra("url", url);
                intent.putExtra("title", " ");
                intent.putExtra("userAgent", true);
                startActivityForResult(intent, 676);
            }
        });
        phoneLoginTab.setOnClickListener(this);
        accountLoginTab.setOnClickListener(this);
        // performClick runs after the tab listeners are attached, so it goes through onClick and
        // puts the screen in account mode at start. Placed above setOnClickListener, it would
        // leave both layouts as the layout file defines them.
        accountLoginTab.performClick();
    }

    @Override
    public void onClick(View v) {
        // Declared outside the switch because the get-code case and both next_btn branches assign
        // it.
        String phoneNum = "";
        switch (v.getId()) {
            // Each tab sets its own selected state and shows its own layout. The resulting
            // telLayout visibility is the mode flag that next_btn and submitLogin read later.
            case R.id.login_type_tv1:
                phoneLoginTab.setSelected(false);
                accountLoginTab.setSelected(true);
                accountLayout.setVisibility(View.VISIBLE);
                telLayout.setVisibility(View.GONE);
                break;

            case R.id.login_type_tv2:
                phoneLoginTab.setSelected(true);
                accountLoginTab.setSelected(false);
                accountLayout.setVisibility(View.GONE);
                telLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.to_register_tv:
                RegisterActivity.start(context);
                break;
                case R.id.get_code_tv:
                    // The code is requested for the SMS tab's phone field, never for the account
                    // user name.
                    phoneNum = phoneEt.getText().toString();
                    if (StringUtils.checkPhone(context, phoneNum, true)) {
                        ToastUtil.showLoading(this);
                        requestSmsCode(phoneNum);
                        startCountDown();
                    }
                    break;
            case R.id.next_btn:
                // SMS mode requires a non-empty phone and code. The code is then passed to
                // submitLogin in the credential position and ends up in the password field of the
                // request.
                if (telLayout.getVisibility() == View.VISIBLE) {
                    //短信登录方式
                    phoneNum = phoneEt.getText().toString();
                    String smsCode = smsCodeEt.getText().toString();
                    if (StringUtils.isEmpty(phoneNum)) {
                        showToast("手机号不能为空");
                    } else if (StringUtils.isEmpty(smsCode)) {
                        showToast("验证码不能为空");
                    } else {
                        //发送登录请求
                        submitLogin(phoneNum, smsCode);

                    }
                    break;
                } else {
                    //账号登录方式
                    phoneNum = userNameEt.getText().toString();
                    String password = passwordEt.getText().toString();
                    if (StringUtils.isEmpty(phoneNum)) {
                        showToast("用户名不能为空");
                    } else if (StringUtils.isEmpty(password)) {
                        showToast("密码不能为空");
                    } else if (password.length() < 6) {
                        showToast("密码长度不小于6位");
                    } else {
                        //提交登录请求
                        submitLogin(phoneNum, password);
                    }
                    break;
                }
            // Each next_btn branch ends in its own break, so control never falls into the
            // forget-password case.
            case R.id.to_forget_pwd_tv:
                ForgetPwdActivity.launch(context);
                break;
            // Switching the login way only finishes this activity and returns to the screen
            // beneath it.
            case R.id.chang_login_way_tv: {
                finish();
                break;
            }
        }

    }

    protected void requestSmsCode(String phoneNo) {
        String url = ApiConstants.SMS_CODE_URL + "/phoneNumber";
        // Same endpoint path as the other screens, with the "LOGIN" type.
        smsPresenter.sendSmsCode(url, phoneNo, "LOGIN");
    }

    private void startCountDown() {
        new SmsCountDownTimer(this, 60000, 1000, getCodeTv, null).start();
    }

    private void submitLogin(String phoneNum, String credential) {
        // Both modes send the same OAuth 2.0 password-grant fields: the phone or user name goes in
        // username, and the password or SMS code goes in password.
        HashMap<String, String> params = new HashMap<>();
        params.put("username", phoneNum);
        params.put("password", credential);
        params.put("grant_type", "password");
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("scope", "app");
        // Visibility is read again here rather than passed in, so authType matches the layout that
        // was shown when next_btn was pressed.
        if (telLayout.getVisibility() == View.VISIBLE) {
            //短信登录
            params.put("authType", "SMS_CODE");
        } else {
            //账号登录方式
            params.put("authType", "USER_PASSWORD");
        }
        loginPresenter.request(ApiConstants.LOGIN_URL, params);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginActivity2.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login2;
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onSmsResult(StringDataBean result) {
        // A failed send shows the result's description; a successful one shows a fixed message.
        String msg = "";
        if (!result.isSuccess()) {
            msg = result.getDescription();
        } else {
            msg = "验证码发送成功";
        }
        ToastUtil.show(msg);
    }

    private DeleteAddressPresenter loginPresenter = null;

    private SmsCodePresenter smsPresenter = null;

    @Override
    public void onBackPressed() {
        // Back exits the whole app through StringUtils.exitApp instead of returning to a previous
        // screen.
        StringUtils.exitApp();
    }

    @Override
    public void onBackClick(View view) {
        // The title-bar back button follows the same exit path.
        onBackPressed();
    }
}
