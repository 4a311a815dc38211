package com.dorridex.shopping.activity.presenter;

import android.text.TextUtils;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.BillView;
import com.dorridex.shopping.bean.BillBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 账单分页，可按账户筛选。只采用最后一次请求的结果；失败时调用 onLoadEnd
 */
public class BillListPresenter extends BasePresenter {

    private int requestSeq = 0;

    /**
     * @param accountCode 账户，null 或空为全部账户
     */
    public void loadBills(final int page, String pageSize, String accountCode) {
        final int seq = ++requestSeq;
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(page));
        params.put("pageSize", pageSize);
        params.put("accountCode", accountCode == null ? "" : accountCode);
        get(ApiConstants.BILL_LIST, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (seq != requestSeq) {
                    return;
                }
                if (bean.isSuccess()) {
                    try {
                        JSONObject data = new JSONObject(bean.getData());
                        ArrayList<BillBean> bills = new Gson().fromJson(data.getJSONArray("list").toString(),
                                new TypeToken<ArrayList<BillBean>>() {
                                }.getType());
                        ((BillView) view).onBillsLoaded(page, data.optInt("totalPage"), bills);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(bean.getDescription())) {
                    view.showToast(bean.getDescription());
                }
                view.onLoadEnd();
            }
        });
    }
}
