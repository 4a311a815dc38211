/*
 * Drives the login screen, which works in two modes: password login and SMS-code login. The
 * visibility of verifyGroup is the mode flag: GONE means password mode and any other value means
 * code mode. updateLoginButton, submitLogin and toggleLoginType all branch on that same test. Text
 * watchers and the phone formatter keep the login and code buttons in step with the input.
 * submitLogin sends a parameter map to loginPresenter, and a successful reply in onResult stores
 * the token and user data before opening the main screen. The same screen also starts WeChat
 * authorization, registration and password recovery, and back always leads to the main screen.
 */
package com.dorridex.shopping.activity.ui.login;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.Group;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.utils.DeviceUtils;
import com.dorridex.shopping.utils.LogUtils;
import com.dorridex.shopping.utils.MessageUtils;
import com.dorridex.shopping.utils.TrackingUtils;
import com.dorridex.shopping.utils.UserSession;
import com.dorridex.shopping.utils.ValidateUtils;
import com.dorridex.shopping.utils.VerifyCodeTimer;
import com.dorridex.shopping.activity.presenter.AccountPresenter;
import com.dorridex.shopping.activity.presenter.LoginPresenter;
import com.dorridex.shopping.activity.view.LoginView;
import com.dorridex.shopping.activity.ui.AutoHideSoftInputActivity;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.bean.StringDataBean;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends AutoHideSoftInputActivity implements View.OnClickListener, LoginView {
    private TextView titleView;
    private TextView subtitleView;
    private TextView loginTypeView;
    private TextView getCodeView;
    private TextView loginButton;
    private EditText phoneEdit, pwdEdit, codeEdit;
    private View phoneLine, pwdLine;
    /**
     * Its visibility selects the login mode read by updateLoginButton, submitLogin and
     * toggleLoginType. GONE means password login.
     */
    private Group verifyGroup;

    private AccountPresenter accountPresenter = null;
    private LoginPresenter loginPresenter = null;

    /**
     * This watcher is shared by the password and code fields, so an edit in either runs
     * updateLoginButton. Phone edits reach it through the formatter listener instead.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateLoginButton();
        }
    };

    @Override
    public void initViews(Context context, View contentView) {
        accountPresenter = new AccountPresenter();
        addComponent(accountPresenter);
        loginPresenter = new LoginPresenter();
        addComponent(loginPresenter);

        titleView = findViewById(R.id.title_tv1);
        ValidateUtils.applyTitleStyle(titleView);
        titleView.setText("登录");
        subtitleView = findViewById(R.id.title_tv2);
        // The subtitle is a format string filled with the app name.
        subtitleView.setText(getString(R.string.login_welcome_title2, getString(R.string.app_name)));
        loginTypeView = findViewById(R.id.login_type_tv);
        verifyGroup = findViewById(R.id.verify_group);
        getCodeView = findViewById(R.id.get_code_tv);                   // 获取
        // Both buttons start disabled until the input listeners enable them.
        getCodeView.setEnabled(false);
        loginButton = findViewById(R.id.login_btn);
        loginButton.setEnabled(false);
        phoneEdit = findViewById(R.id.name_et);
        pwdEdit = findViewById(R.id.pwd_et);
        codeEdit = findViewById(R.id.verify_code_et);
        phoneLine = findViewById(R.id.name_et_line);
        pwdLine = findViewById(R.id.pwd_et_line);
    }

    @Override
    public void bindListeners() {
        loginTypeView.setOnClickListener(this);
        // The WeChat text and icon lead to the same onClick branch.
        findViewById(R.id.weixin_tv).setOnClickListener(this);
        findViewById(R.id.weixin_img).setOnClickListener(this);
        findViewById(R.id.to_register_tv).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.forget_pwd_tv).setOnClickListener(this);
        getCodeView.setOnClickListener(this);                            // 获取验证码
        PhoneInputFormatter inputFormatter = new PhoneInputFormatter(phoneEdit, 13);
        inputFormatter.setFormatType(PhoneInputFormatter.FormatType.mobilePhoneNumberType);
        inputFormatter.setListener(new PhoneInputFormatter.PhoneFormatListener() {
            @Override
            public void onFormatted(Editable s) {
                // This follows the same rule as the recovery screen: the code button is re-enabled
                // only while its label is still get_message_code, so a running countdown keeps it
                // in its countdown state.
                String phone = ValidateUtils.getPhone(phoneEdit);
                if (ValidateUtils.isPhoneValid(context, phone, false)) {
                    if (getCodeView.getText().toString().equals(getString(R.string.get_message_code))) {
                        getCodeView.setEnabled(true);                               // 可以点击按钮状态，点击后重新计时之前会反复调用此句子
                    }
                } else {
                    getCodeView.setEnabled(false);
                }
                updateLoginButton();
            }
        });
        pwdEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        // The code field is capped at 6 characters.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        phoneEdit.setOnFocusChangeListener(new FocusBorderListener(phoneLine));
        pwdEdit.setOnFocusChangeListener(new FocusBorderListener(pwdLine));

        codeEdit.setOnFocusChangeListener(new FocusBorderListener(pwdLine));
    }

    /**
     * 刷新登陆按钮的状态
     */
    private void updateLoginButton() {
        String phone = ValidateUtils.getPhone(phoneEdit);
        // Password mode needs a valid phone plus a filled password, and code mode needs a valid
        // phone plus a filled code. Full validation of the second field waits for submitLogin.
        if (verifyGroup.getVisibility() == View.GONE) {
            // 是否是密码登录页面
            if (ValidateUtils.isPhoneValid(context, phone, false)
                    && ValidateUtils.isPasswordFilled(pwdEdit)) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        } else {
            if (ValidateUtils.isPhoneValid(context, phone, false)
                    && ValidateUtils.isCodeFilled(codeEdit)) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    }


    @Override
    public void loadData() {
        TrackingUtils.track(context, "action_login_1");
    }

    @Override
    public int getLayoutId() {
        // The compact layout is used only when isFullHdScreen and hasNavigationBar are both true.
        // The debug lines record which branch ran.
        if (ValidateUtils.isFullHdScreen(context) && DeviceUtils.hasNavigationBar()) {
            LogUtils.getInstance().debug("test", "1920*1080  有虚拟键");
            return R.layout.login_activity_small;
        } else {
            LogUtils.getInstance().debug("test", "1920*1080  有虚拟键  不符合");
            return R.layout.login_activity;
        }
    }

    @Override
    public void onDataReceived(StringDataBean mSmsCode) {
        try {
            hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
            MessageUtils.showToast("返回报错");
            hideLoading();
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.get_code_tv) {
            String phone = ValidateUtils.getPhone(phoneEdit);
            if (ValidateUtils.isPhoneValid(context, phone, true)) {
                // Before loading is shown, the request made with "02" and the 60000 ms countdown
                // at 1000 ms ticks, prepareCodeView prepares the button.
                ValidateUtils.prepareCodeView(getCodeView, context);
                MessageUtils.showLoading(this);
                requestSmsCode(phone);
                new VerifyCodeTimer(this, 60 * 1000, 1000, getCodeView, null).start();
            }
        } else if (i == R.id.login_btn) {
            submitLogin();
        } else if (i == R.id.to_register_tv) {
            startActivity(new Intent(context,RegisterActivity.class));
        } else if (i == R.id.login_type_tv) {
            toggleLoginType();
        } else if (i == R.id.forget_pwd_tv) {
            // The current phone goes to the recovery flow, and ForgetPWDActivity1.start attaches
            // it only if it passes isPhoneValid.
            ForgetPWDActivity1.start(context, ValidateUtils.getPhone(phoneEdit));
        } else if (i == R.id.weixin_img || i == R.id.weixin_tv) {      // 微信登陆
            // Authorization starts only when WeChat is detected; otherwise a toast reports that it
            // is not installed.
            if (ValidateUtils.isWeixinInstalled(context)) {
                loginWithWeixin();
            } else {
                MessageUtils.showToastRes(R.string.no_install_str);
            }
        }
    }

    private void submitLogin() {
        String phone = ValidateUtils.getPhone(phoneEdit);
        // 密码登录
        if (verifyGroup.getVisibility() == View.GONE) {
            // The password is trimmed before validation and encryption, so leading or trailing
            // spaces are never sent.
            String pwd = pwdEdit.getText().toString().trim();
            if (ValidateUtils.isPhoneValid(context, phone, true)
                    && ValidateUtils.isPasswordValid(context, pwd, true)) {
                MessageUtils.showLoading(this);

                // Both modes send the same five keys, with the unused ones empty. "1" is the type
                // in this password branch and "2" in the code branch.
                HashMap<String, String> params = new HashMap<>();
                params.put("phone", phone);
                params.put("password", ValidateUtils.encryptPassword(pwd));
                params.put("code", "");
                params.put("smsCode", "");
                params.put("type", "1");

                loginPresenter.login(params);             // 登陆

                // Tracking fires when the request is sent, not when login succeeds.
                TrackingUtils.track(context, "action_login_2");
            }
        } else {
            String code = codeEdit.getText().toString().trim();
            if (ValidateUtils.isPhoneValid(context, phone, true)) {
                // Code mode only checks that the trimmed code is not empty, then sends it as
                // "smsCode".
                if (!TextUtils.isEmpty(code)) {
                    // 将验证码发送到服务器进行登陆验证
                    HashMap<String, String> params = new HashMap<>();
                    params.put("phone", phone);
                    params.put("password", "");
                    params.put("code", "");
                    params.put("smsCode", code);
                    params.put("type", "2");
                    loginPresenter.login(params);             // 登陆

                    TrackingUtils.track(context, "action_login_4");
                } else {
                    MessageUtils.showToast("短信验证码不能为空");
                }
            }
        }
    }

    private void toggleLoginType() {
        // 密码登陆  验证码输入则消失
        if (verifyGroup.getVisibility() == View.GONE) {
            verifyGroup.setVisibility(View.VISIBLE);
            pwdEdit.setVisibility(View.INVISIBLE);
            loginTypeView.setText("使用账户密码登录");
        } else {
            verifyGroup.setVisibility(View.GONE);
            pwdEdit.setVisibility(View.VISIBLE);
            loginTypeView.setText("使用验证码登录");
        }
        updateLoginButton();
    }

    protected void requestSmsCode(String phone) {
        // This passes "02", where the recovery screen passes "03".
        accountPresenter.sendSmsCode(phone, "02");
    }

    @Override
    public void onResult(Object o) {          //  登陆信息返回
        // Only StringDataBean results are handled. The loading indicator is hidden before the
        // return code is checked, so it is hidden for failures too.
        if (o instanceof StringDataBean) {
            hideLoading();
            StringDataBean stringDataBean = (StringDataBean) o;
            if (stringDataBean != null && stringDataBean.getReturnCode() == StringDataBean.RESPONSE_CODE_SCUESS) {        // 成功登陆
                // 登陆成功后将数据记录
                try {
                    // On success the data string is parsed as JSON. optString gives an empty
                    // string when "token" is missing, and the whole object is saved as user info.
                    JSONObject jsonObject = new JSONObject(stringDataBean.getData());
                    String token = jsonObject.optString("token");
                    UserSession session = UserSession.getInstance(context);
                    session.saveToken(token);
                    session.saveUserInfo(jsonObject.toString());

                    // The main screen opens at the tab from the "action" extra, or R.id.tab1 when
                    // there is none. Login state is then refreshed and this screen finishes.
                    MainFragmentActivity.start(context, getIntent().getIntExtra("action", R.id.tab1));
                    ValidateUtils.refreshLoginState();
                    finish();
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the screen stays open with nothing saved.
                    e.printStackTrace();
                }
            } else {
                if (stringDataBean != null) {
                    // Any other return code shows the server's description as a toast.
                    MessageUtils.showToast(stringDataBean.getDescription());
                }
            }
        }
    }

    @Override
    public void onCodeVerified(final StringDataBean object) {
    }

    /**
     * 微信授权登录
     */
    private void loginWithWeixin() {
        SendAuth.Req req = new SendAuth.Req();
        // The WeChat auth request asks for the snsapi_userinfo scope with state "login" and uses
        // the app id from ValidateUtils.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        WXAPIFactory.createWXAPI(context, ValidateUtils.WEIXIN_APP_ID).sendReq(req);
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back opens the main screen with 1 and true and finishes this screen, instead of
        // returning to whatever opened it.
        MainFragmentActivity.open(context, 1, true);
        finish();
    }

}
