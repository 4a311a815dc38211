/*
 * Requests one page of comments for a merchant's product. It splits the reply's data object into
 * the comment list plus the page, totalPages and total numbers, all passed to a CommentListView in
 * one call.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.CommentListView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.twohour.CommentBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 某商家某商品的评价（分页）。失败时回调 hideLoading 和 onLoadEnd
 */
public class CommentListPresenter extends BasePresenter {

    public void loadComments(int page, String pageSize, String merchantId, String skuCode) {
        HashMap<String, String> params = new HashMap<>();
        // The page number is sent as text, e.g. 3 becomes "3"; pageSize is already a string.
        params.put("page", String.valueOf(page));
        params.put("pageSize", pageSize);
        params.put("merchantId", merchantId);
        params.put("skuCode", skuCode);
        get(ApiConstants.COMMENT_LIST_URL, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                if (value.isSuccess()) {
                    Gson gson = new Gson();
                    // data must be a JSON object holding list, page, totalPages and total.
                    // data.get returns null for a missing key, and getAsInt on that null throws a
                    // NullPointerException.
                    JsonObject data = gson.fromJson(value.getData(), JsonObject.class);
                    ArrayList<CommentBean> list = gson.fromJson(data.get("list"),
                            new TypeToken<ArrayList<CommentBean>>() {
                            }.getType());
                    ((CommentListView) view).showComments(data.get("page").getAsInt(),
                            data.get("totalPages").getAsInt(), list, data.get("total").getAsInt());
                } else {
                    // Only the failure path calls hideLoading and onLoadEnd; the success path
                    // calls neither here.
                    view.showToast(value.getDescription());
                    view.hideLoading();
                    view.onLoadEnd();
                }
            }
        });
    }
}
