/*
 * Second step of card binding: takes the verification code, rejects an empty one with a toast and
 * submits it through BindCardPresenter. A successful bind result sets RESULT_OK and finishes,
 * which the first step receives under its request code and passes on to its own caller.
 */
package com.dorridex.shopping.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.presenter.BindCardPresenter;
import com.dorridex.shopping.activity.view.BindCardView;
import com.dorridex.shopping.util.StringUtils;

public class BindCardActivity2 extends BaseActivity implements View.OnClickListener, BindCardView {
    private EditText codeInput;
    private TextView nextButton;
    BindCardPresenter presenter;

    public void initViews(Context context, View rootView) {
        presenter = new BindCardPresenter();
        addComponent(presenter);

        codeInput = (EditText) findViewById(R.id.ma_et);
        nextButton = (TextView) findViewById(R.id.next_btn);
    }

    public void bindListeners() {


        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.next_btn:
                String code = codeInput.getText().toString();
                // An empty code stops here, and the presenter is not called.
                if (StringUtils.isEmpty(code)) {
                    showToast("验证码不能为空");
                    return;
                }

                presenter.submitVerifyCode(code);

                break;

            default:
                break;
        }
    }

    @Override
    public void onLoading(boolean isLoading) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_card2;
    }

    /**
     * Takes an Activity because the result must come back to the caller's onActivityResult under
     * the given request code.
     */
    public static void launchForResult(Activity context,int requestCode) {
        Intent launcher = new Intent(context, BindCardActivity2.class);
  
        context.startActivityForResult(launcher,requestCode);
    }

    @Override
    public void loadData() {
        
    }

    public void onBindResult(boolean isSuccess) {
        // A failed bind keeps the screen open so another code can be entered.
        if (isSuccess) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onSmsSent(boolean isSuccess) {
       
    }

}
