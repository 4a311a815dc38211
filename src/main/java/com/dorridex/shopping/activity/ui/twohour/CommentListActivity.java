/*
 * Lists the comments for one product in pages, with pull-to-refresh and load-more on an XListView.
 * The product arrives as a Serializable extra read in loadData. Its merchant id and SKU code go
 * with every CommentListPresenter request. Results come back in showComments, which replaces or
 * appends comments and advances nextPage. onLoadEnd and showComments both call finishLoading,
 * which clears the loading flag that keeps refresh and load-more from overlapping.
 */
package com.dorridex.shopping.activity.ui.twohour;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.CommonUtils;
import com.dorridex.shopping.activity.adapter.CommentAdapter;
import com.dorridex.shopping.activity.presenter.CommentListPresenter;
import com.dorridex.shopping.activity.view.CommentListView;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.bean.twohour.CommentBean;
import com.dorridex.shopping.bean.twohour.GoodDetailTH;
import com.dorridex.shopping.views.EmptyViewLayout;
import com.dorridex.shopping.views.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 同城评论列表
 */
public class CommentListActivity extends BaseActivity implements CommentListView, XListView.IXListViewListener {

    private XListView listView;
    private CommentAdapter adapter;
    private ArrayList<CommentBean> comments = new ArrayList<CommentBean>();
    private EmptyViewLayout emptyView;
    private GoodDetailTH goodDetail;
    private boolean loading = false;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * The page size is sent as a string, and pages count from 1.
     */
    private String pageSize = "10";
    private int firstPage = 1;
    /**
     * The page that load-more requests, set in showComments from the last page received.
     */
    private int nextPage = firstPage;
    private CommentListPresenter commentPresenter = null;

    public static void start(Context context, GoodDetailTH d) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("data", d);
        context.startActivity(intent);
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initViews(Context context, View view) {
        commentPresenter = new CommentListPresenter();
        addComponent(commentPresenter);

        listView = (XListView) findViewById(R.id.listview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);

        emptyView = (EmptyViewLayout) findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        emptyView.setState(2);
        // Without a network, the empty view starts in state 3 rather than 2.
        if (!CommonUtils.isNetworkAvailable(this.context)) {
            emptyView.setState(3);
        }
    }

    @Override
    public void loadData() {
        // goodDetail must be read before loadComments, which takes the merchant id and SKU code
        // from it.
        goodDetail = (GoodDetailTH) getIntent().getSerializableExtra("data");
        adapter = new CommentAdapter(context, comments);
        listView.setAdapter(adapter);

        emptyView.setState(2);
        loadComments(true);
    }

    private void loadComments(boolean refresh) {
        emptyView.setState(0);
        // Refresh always asks for firstPage, and load-more asks for nextPage.
        commentPresenter.loadComments(refresh ? firstPage : nextPage, pageSize, goodDetail.getMerchantId(),
                goodDetail.getSkuCode());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_list;
    }

    @Override
    public void showComments(int currentPage, int pageCount, ArrayList<CommentBean> result, int count) {
        // The first page replaces the shown comments; later pages are appended.
        if (currentPage == firstPage) {
            comments.clear();
        }
        comments.addAll(result);
        adapter.notifyDataSetChanged();
        if (comments.isEmpty()) {
            emptyView.setState(2);
        }

        // Load-more is turned off once the last page has arrived.
        nextPage = currentPage + 1;
        // For example, currentPage 2 of pageCount 3 sets nextPage to 3 and keeps load-more on,
        // while page 3 of 3 turns it off.
        if (currentPage >= pageCount) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        finishLoading();
    }

    @Override
    public void onLoadEnd() {
        finishLoading();
        emptyView.setState(3);
    }

    @Override
    public void onRefresh() {
        // A pull made while a request is in flight is ignored until finishLoading clears the flag.
        if (!loading) {
            loading = true;
            loadComments(true);
        }
    }

    @Override
    public void onLoadMore() {
        if (!loading) {
            loading = true;
            loadComments(false);
        }
    }

    public void finishLoading() {
        loading = false;
        listView.stopRefresh();
        listView.stopLoadMore();
        // The refresh header shows the local time of the last completed load in the form
        // yyyy-MM-dd HH:mm:ss.
        listView.setRefreshTime(dateFormat.format(new Date()));
    }
}
