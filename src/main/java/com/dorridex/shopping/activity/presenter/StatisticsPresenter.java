/*
 * Serves the discovery feed: loading posts page by page after a last id, sending and deleting
 * comments, deleting posts, and loading a post's comments. Each request puts its parameters in a
 * map and, on reply, hands its result to the view as a MenuView. List replies are parsed from JSON
 * arrays with Gson. The send and delete calls show and hide the loading indicator and report the
 * outcome for both results, with showFailure toasting only a failed reply's non-empty description.
 * requestTipsList hides the indicator without showing it, and loadEvaluates touches neither.
 */
package com.dorridex.shopping.activity.presenter;

import android.text.TextUtils;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.MenuView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.discovery.TipsBean;
import com.dorridex.shopping.bean.discovery.TipsEvaluateBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发现：帖子列表（按 lastId 翻页）、评论、删除
 */
public class StatisticsPresenter extends BasePresenter {

    /**
     * @param typeCode 标签，空为全部
     * @param lastId   已加载的最后一条，空为第一页
     */
    public void requestTipsList(String pageSize, String typeCode, final String lastId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageSize", pageSize);
        params.put("typeCode", typeCode);
        // lastId is final so the callback can return it in onTipsLoaded, telling the view which
        // page the list follows.
        params.put("lastId", lastId);
        get(ApiConstants.TIPS_LIST, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                view.hideLoading();
                // An unsuccessful reply is dropped here, with no toast and no callback.
                if (bean.isSuccess()) {
                    ArrayList<TipsBean> list = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<TipsBean>>() {
                            }.getType());
                    ((MenuView) view).onTipsLoaded(lastId, list);
                }
            }
        });
    }

    public void sendEvaluate(String tipsId, String content, String tipsEvaluateId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tipsId", tipsId);
        params.put("content", content);
        params.put("tipsEvaluateId", tipsEvaluateId);
        view.showLoading();
        post(ApiConstants.TIPS_EVALUATE_SEND, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                view.hideLoading();
                // showFailure checks success itself, so it is called unconditionally, and
                // onEvaluateSent still receives the result.
                showFailure(bean);
                ((MenuView) view).onEvaluateSent(bean.isSuccess());
            }
        });
    }

    public void deleteTips(final TipsBean tips) {
        HashMap<String, String> params = new HashMap<>();
        // The same TipsBean object is handed back in onTipsDeleted along with the result.
        params.put("tipsId", tips.getTipsId());
        view.showLoading();
        post(ApiConstants.TIPS_DELETE, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                view.hideLoading();
                showFailure(bean);
                ((MenuView) view).onTipsDeleted(bean.isSuccess(), tips);
            }
        });
    }

    public void deleteEvaluate(final TipsBean tips, final TipsEvaluateBean evaluate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tipsId", tips.getTipsId());
        // Both ids are sent, and the post and comment objects come back in onEvaluateDeleted.
        params.put("tipsEvaluateId", evaluate.getTipsEvaluateId());
        view.showLoading();
        post(ApiConstants.TIPS_EVALUATE_DELETE, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                view.hideLoading();
                showFailure(bean);
                ((MenuView) view).onEvaluateDeleted(bean.isSuccess(), tips, evaluate);
            }
        });
    }

    /**
     * 加载 lastId 之后的评论
     */
    public void loadEvaluates(String pageSize, String lastId, final TipsBean tips) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tipsId", tips.getTipsId());
        params.put("pageSize", pageSize);
        params.put("lastId", lastId);
        get(ApiConstants.TIPS_EVALUATE_LIST, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                // Unlike the post list, a failed comment load toasts its description.
                if (bean.isSuccess()) {
                    ArrayList<TipsEvaluateBean> list = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<TipsEvaluateBean>>() {
                            }.getType());
                    ((MenuView) view).onEvaluatesLoaded(tips, list);
                } else {
                    showFailure(bean);
                }
            }
        });
    }

    /**
     * Toasts only when the reply failed and its description is non-empty, so callers need no check
     * of their own. For example, a failure with an empty description shows nothing.
     */
    private void showFailure(StringDataBean bean) {
        if (!bean.isSuccess() && !TextUtils.isEmpty(bean.getDescription())) {
            view.showToast(bean.getDescription());
        }
    }
}
