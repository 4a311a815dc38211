/*
 * Shows a pull-to-refresh list of tips for one label and handles replies and deletions. The label
 * and the host manager activity come from setData, and the manager is used whenever the reply
 * input is shown or hidden. initViews creates the presenter, sets up the pull labels and asks for
 * the first page; loadData then binds an adapter over tipsList. The presenter reports back through
 * onTipsLoaded, onEvaluateSent, onTipsDeleted, onEvaluateDeleted and onEvaluatesLoaded, which
 * change tipsList or a tip's nested evaluate list and then notify the adapter. replyTo and
 * replyEvaluate store the selected tip and evaluate before the input opens, and sendReply reads
 * that stored selection.
 */
package com.dorridex.shopping.activity.ui.discovery;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.adapter.TipsAdapter;
import com.dorridex.shopping.activity.presenter.StatisticsPresenter;
import com.dorridex.shopping.activity.view.MenuView;
import com.dorridex.shopping.activity.ui.BaseFragment;
import com.dorridex.shopping.bean.discovery.Label;
import com.dorridex.shopping.bean.discovery.TipsBean;
import com.dorridex.shopping.bean.discovery.TipsEvaluateBean;
import com.dorridex.shopping.function.dialog.EvaluateDeleteDialog;
import com.dorridex.shopping.views.pulltorefresh.LoadingLayoutProxy;
import com.dorridex.shopping.views.pulltorefresh.PullToRefreshBase;
import com.dorridex.shopping.views.pulltorefresh.PullToRefreshListView;
import com.dorridex.shopping.views.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DiscoveryListFragment extends BaseFragment implements MenuView, XListView.IXListViewListener {
    private PullToRefreshListView refreshList;
    private DiscoveryManagerActivity manager;
    /**
     * Sent as a string giving the page size for both tip and evaluate requests.
     */
    private long pageSize = 10;

    private long pageNo = 1;

    /**
     * 是否正在加载
     */
    private boolean loading = false;

    private ListView listView = null;

    private TipsAdapter adapter = null;

    /**
     * The adapter gets this same list, so changing it in place and then calling
     * notifyDataSetChanged updates the view.
     */
    private ArrayList<TipsBean> tipsList = new ArrayList<>();

    private int page = 1;
    private int offset = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private StatisticsPresenter presenter = null;
    /**
     * Holds an empty Label until setData replaces it; its type code filters the tip requests.
     */
    private Label label = new Label();
    /**
     * A null selectedEvaluate means the reply goes to the tip itself rather than to a comment.
     */
    private TipsBean selectedTips = null;
    private TipsEvaluateBean selectedEvaluate = null;
    private EvaluateDeleteDialog deleteDialog = null;

    public void setData(Label label, DiscoveryManagerActivity manager) {
        this.label = label;
        this.manager = manager;
    }


    /**
     * Paging works by cursor. A refresh sends an empty lastId, and a load-more sends the id of the
     * last tip held: with 10 tips loaded, tip 10's id is sent. On an empty list a load-more also
     * sends "".
     */
    private void loadTips(boolean isRefresh) {
        String lastId = "";
        if (!isRefresh && tipsList.size() > 0) {
            TipsBean last = tipsList.get(tipsList.size() - 1);
            lastId = last.getTipsId();
        }
        presenter.requestTipsList("" + pageSize, label.getTypeCode(), lastId);
    }

    @Override
    public void onRefresh() {
        // The flag blocks overlapping requests from this path and is cleared only in finishLoading
        // after tips arrive; the pull listener calls loadTips directly without checking it.
        if (!loading) {
            loading = true;
            pageNo = 1;
            loadTips(true);
        }
    }

    @Override
    public void onLoadMore() {
        if (!loading) {
            loading = true;
            loadTips(false);
        }
    }

    private void finishLoading() {
        loading = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discovery;
    }

    @Override
    public void initViews(Context context, View view) {
        presenter = new StatisticsPresenter();
        addComponent(presenter);
        listView = (ListView) view.findViewById(R.id.listview);
        refreshList = (PullToRefreshListView) view.findViewById(R.id.pulltorefreshlistview);
        refreshList.setAllowOverScroll(true);
        refreshList.setDirectReset(true);
        refreshList.setScrollingWhileRefreshingEnabled(true);
        // Add Pull Label
        LoadingLayoutProxy layoutProxy = (LoadingLayoutProxy) refreshList.getLoadingLayoutProxy();
        // Pulling from the top and from the bottom each get their own pull and release labels, and
        // the refreshing label is shared; reset applies them.
        layoutProxy.setPullLabel(getString(R.string.pull_to_refresh_pull_label2), PullToRefreshBase.Mode.PULL_FROM_START);
        layoutProxy.setReleaseLabel(getString(R.string.pull_to_refresh_release_label), PullToRefreshBase.Mode.PULL_FROM_START);
        layoutProxy.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
        layoutProxy.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label2), PullToRefreshBase.Mode.PULL_FROM_END);
        layoutProxy.setReleaseLabel(getString(R.string.pull_to_refresh_release_label), PullToRefreshBase.Mode.PULL_FROM_END);
        layoutProxy.reset();
        // Replaces the earlier lookup with the list inside the pull-to-refresh view, so the
        // adapter and the touch listener attach to the list that is actually shown.
        listView = refreshList.getRefreshableView();
        showLoading();
        loadTips(true);


    }

    @Override
    public void bindListeners() {
        PullToRefreshBase.OnRefreshListener2 listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTips(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTips(false);
            }
        };
        refreshList.setOnRefreshListener(listener);
        // Any touch on the list first asks the manager to hide the input; if the manager still
        // reports it showing, the touch is consumed so the list does not act on that gesture.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInput();
                if (DiscoveryListFragment.this.manager.isInputShowing()) {
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void loadData() {
        super.loadData();
        adapter = new TipsAdapter(this, tipsList);
        listView.setAdapter(adapter);
    }


    public void onDataResult(Object data) {

    }

    public void onEmpty() {
    }

    @Override
    public void onTipsLoaded(String offset, ArrayList<TipsBean> result) {
        // An empty offset marks a refresh result, so the old tips are cleared before appending;
        // otherwise the new page is added to the end.
        if (StringUtils.isEmpty(offset)) {
            tipsList.clear();
        }
        tipsList.addAll(result);
        adapter.notifyDataSetChanged();
        finishLoading();
        // Ends the pull indicator whether the load came from a pull or from code.
        refreshList.onRefreshComplete();
    }

    @Override
    public void onEvaluateSent(boolean success) {
        if (success) {
            ToastUtil.show("评论发表成功");
            // Reloads from the first page so the new comment appears, then closes the input.
            loadTips(true);
            hideInput();
        }
    }

    public void replyTo(TipsBean tips) {
        selectedTips = tips;
        selectedEvaluate = null;
        manager.showInputLayout(this);
    }


    public void replyEvaluate(TipsBean tips, TipsEvaluateBean evaluate) {
        selectedTips = tips;
        selectedEvaluate = evaluate;
        // Tapping the user's own comment ("YES") opens the delete dialog instead of the reply
        // input, and the selection is stored either way.
        if (selectedEvaluate.getMineFlag().equals("YES")) {
            showDeleteDialog(tips, evaluate);
        } else {
            manager.showInputLayout(this);
        }
    }

    public void hideInput() {
        manager.hideInputLayout();
    }


    public void sendReply(String content) {
        String tipsId = selectedTips.getTipsId();
        // An empty evaluate id means the reply targets the tip.
        String tipsEvaluateId = selectedEvaluate != null ? selectedEvaluate.getTipsEvaluateId() : "";
        presenter.sendEvaluate(tipsId, content, tipsEvaluateId);
    }

    public void deleteTips(TipsBean tips) {
        presenter.deleteTips(tips);
    }

    public void deleteEvaluate(TipsBean tips, TipsEvaluateBean evaluate) {
        presenter.deleteEvaluate(tips, evaluate);
    }

    @Override
    public void onTipsDeleted(boolean success, TipsBean tips) {
        if (success) {
            ToastUtil.show("操作成功");
            // ArrayList.remove(Object) takes out the first element equal to tips.
            tipsList.remove(tips);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEvaluateDeleted(boolean success, TipsBean tips, TipsEvaluateBean evaluate) {
        if (success) {
            ToastUtil.show("操作成功");
            // Removes the comment from the tip's nested list in place; the dialog is dismissed
            // whether or not the delete succeeded.
            tips.getTipsEvaluateDtoList().remove(evaluate);
            adapter.notifyDataSetChanged();
        }
        if (deleteDialog != null) {
            deleteDialog.dismissDialog();
        }
    }

    /**
     * Requests the evaluates after the tip's last loaded one, so the tip must already hold at
     * least one.
     */
    public void loadEvaluateReply(TipsBean data) {
        ArrayList<TipsEvaluateBean> list = data.getTipsEvaluateDtoList();
        TipsEvaluateBean last = list.get(list.size() - 1);
        String markId = last.getTipsEvaluateId();
        presenter.loadEvaluates("" + pageSize, markId, data);
    }

    @Override
    public void onEvaluatesLoaded(TipsBean tips, ArrayList<TipsEvaluateBean> evaluates) {
        // Appends to the tip's nested list in place, so the adapter sees the new comments once
        // notified.
        tips.getTipsEvaluateDtoList().addAll(evaluates);
        adapter.notifyDataSetChanged();
    }

    public void showDeleteDialog(final TipsBean tips, final TipsEvaluateBean evaluate) {
        // Each call creates a new dialog, and the field keeps the latest one so onEvaluateDeleted
        // can dismiss it.
        deleteDialog = new EvaluateDeleteDialog(activityContext);
        deleteDialog.setOnItemClickListener(new EvaluateDeleteDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The item position is ignored, so tapping any item deletes the captured evaluate.
                deleteEvaluate(tips, evaluate);
            }
        });
        deleteDialog.showDialog();
    }

}
