/*
 * Callbacks for a tips feed: tips paged by lastId, a tip's evaluations, and the results of posting
 * and deleting. The delete callbacks hand back the affected tip, plus the evaluation where one was
 * deleted. This lets the screen drop that entry from its list without a reload.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.discovery.TipsBean;
import com.dorridex.shopping.bean.discovery.TipsEvaluateBean;

import java.util.ArrayList;

/**
 * 发现列表的结果回调（StatisticsPresenter）
 */
public interface MenuView {

    /**
     * @param lastId 请求时的 lastId，空表示第一页
     */
    void onTipsLoaded(String lastId, ArrayList<TipsBean> tips);

    void onEvaluatesLoaded(TipsBean tips, ArrayList<TipsEvaluateBean> evaluates);

    void onEvaluateSent(boolean success);

    void onTipsDeleted(boolean success, TipsBean tips);

    void onEvaluateDeleted(boolean success, TipsBean tips, TipsEvaluateBean evaluate);
}
