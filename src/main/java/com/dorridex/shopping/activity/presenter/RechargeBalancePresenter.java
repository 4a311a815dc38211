/*
 * Reads the wallet accounts and shows the balance from the COIN account and the points from the AP
 * account. loadBalance requests the account list without parameters and ignores an unsuccessful
 * reply entirely. Otherwise it scans the JSON array and passes both values to the view as a
 * MineView.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.MineView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额（COIN 账户，分）和积分（AP 账户）
 */
public class RechargeBalancePresenter extends BasePresenter {

    public void loadBalance() {
        get(ApiConstants.WALLET_ACCOUNTS, null, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (!bean.isSuccess()) {
                    return;
                }
                // Both start at zero. A missing account, or a parse error part way through the
                // array, still reaches showBalance with zero for whatever was not read.
                float balance = 0;
                long points = 0;
                try {
                    JSONArray accounts = new JSONArray(bean.getData());
                    for (int i = 0; i < accounts.length(); i++) {
                        JSONObject account = accounts.getJSONObject(i);
                        // If the same account code appears twice, the later entry wins.
                        if ("COIN".equals(account.optString("accountCode"))) {
                            balance = (float) account.optDouble("totalAmount", 0);
                        } else if ("AP".equals(account.optString("accountCode"))) {
                            points = account.optLong("totalAmount", 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((MineView) view).showBalance(balance, points);
            }
        });
    }
}
