package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.AccountView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 卡片首页：全部账单和用户的账户余额
 */
public class BillPresenter extends BillListPresenter {

    public void loadBills(int page, String pageSize) {
        loadBills(page, pageSize, null);
    }

    public void loadAccounts() {
        get(ApiConstants.WALLET_ACCOUNTS, null, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    ArrayList<HashMap<String, String>> accounts = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<HashMap<String, String>>>() {
                            }.getType());
                    ((AccountView) view).showAccounts(accounts);
                }
            }
        });
    }
}
