/*
 * Collects a name and an ID number and asks BindCardPresenter to bind a card with them. Tapping
 * the next button checks the fields for emptiness, shows a toast and stops at the first empty one;
 * bindCard runs only when both are filled. The result returns through onBindResult, which closes
 * the screen on success and leaves it open otherwise.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.activity.presenter.BindCardPresenter;
import com.dorridex.shopping.activity.view.BindCardView;

/**
 * 新增卡片
 */
public class NewCardActivity extends BaseActivity implements View.OnClickListener, BindCardView {

    private EditText nameEdit;
    private EditText idNumberEdit;
    private TextView nextButton;

    /**
     * Created and registered in initViews; onClick calls it, so initViews has to run before the
     * button is tapped.
     */
    BindCardPresenter cardPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_card;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                String name=nameEdit.getText().toString();
                String idNumber=idNumberEdit.getText().toString();
                // The fields are checked in order, name first, so at most one toast appears per
                // tap.
                if (StringUtils.isEmpty(name)){
                    showToast("姓名不能为空");
                    return;
                }
                if (StringUtils.isEmpty(idNumber)){
                    showToast("身份证不能为空");
                    return;
                }
                cardPresenter.bindCard(name,idNumber);
                break;
        }

    }

    @Override
    public void onLoading(boolean isLoading) {

    }

    @Override
    public void initViews(Context context, View rootView) {
        cardPresenter=new BindCardPresenter();
       addComponent(cardPresenter);

        nameEdit = (EditText) findViewById(R.id.name_et);
        idNumberEdit=(EditText)findViewById(R.id.shengfenzheng_et);
        nextButton = (TextView) findViewById(R.id.next_btn);
    }

    @Override
    public void bindListeners() {

        nextButton.setOnClickListener(this);
    }


    @Override
    public void loadData() {

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, NewCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBindResult(boolean success) {
        if (success) {
            showToast("申请成功");
            finish();
        }
    }



    @Override
    public void onSmsSent(boolean pass) {

    }
}
