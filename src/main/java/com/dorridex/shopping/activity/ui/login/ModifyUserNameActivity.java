/*
 * Changes the user's nickname. The single button checks that the field is not empty, shows loading
 * and posts the name under the key "nickName" to MODIFY_NICKNAME_URL through profilePresenter,
 * which initViews creates and registers. A successful StringDataBean reaching logMessage shows a
 * toast and closes the screen.
 */
package com.dorridex.shopping.activity.ui.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.presenter.AddressPresenter;
import com.dorridex.shopping.activity.ui.AutoHideSoftInputActivity;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.StringDataBean;

import java.util.HashMap;

/**
 * 修改昵称
 */

public class ModifyUserNameActivity extends AutoHideSoftInputActivity implements View.OnClickListener {
    //点击下一步
    private TextView nextBtn;
    private EditText userNameEt;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_username;
    }

    @Override
    public void initViews(Context context,View view) {
        profilePresenter=new AddressPresenter();
        addComponent(profilePresenter);

        userNameEt=(EditText)findViewById(R.id.user_name_et);
        nextBtn=(TextView)findViewById(R.id.next_btn);

    }

    @Override
    public void bindListeners() {
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void logMessage(Object msg) {
        // Only a successful StringDataBean closes the screen; on failure the entered name stays and
        // the presenter shows the server's message.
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
        switch (v.getId()){
            case R.id.next_btn:
                String userName=userNameEt.getText().toString();
                // An empty name only shows a toast; no request is sent.
                if(StringUtils.isEmpty(userName)){
                    ToastUtil.show("昵称不能为空");
                }else{
                    showLoading();
                    HashMap<String, String> params = new HashMap<>();
                    // The server receives the name under "nickName", not under the user_name_et
                    // field name.
                    params.put("nickName",userName);
                    profilePresenter.post(ApiConstants.MODIFY_NICKNAME_URL,params);
                }
                break;
        }
    }

    public void onEmpty() {

    }

    /**
     * Static entry point that starts the screen without extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ModifyUserNameActivity.class);
        context.startActivity(intent);
    }

    /**
     * Created in initViews; onClick dereferences it when submitting.
     */
    private AddressPresenter profilePresenter =null;
}
