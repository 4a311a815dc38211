/*
 * Shows one product's details and lets the user add it to a cart. loadData reads the "data" and
 * "busiType" extras and asks GoodsDetailPresenter for either the two-hour or the takeout detail.
 * showGoodDetail fills the views, keeps the bean and then requests comments, which showComments
 * puts into the list. The kept bean drives every tap: opening the merchant's cart, opening the
 * full comment list, or adding one unit, where a successful add closes the screen. Presenters come
 * from initViews and are used by loadData, onClick and the callbacks.
 */
package com.dorridex.shopping.activity.ui.twohour;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.adapter.CommentAdapter;
import com.dorridex.shopping.activity.presenter.AddToCartPresenter;
import com.dorridex.shopping.activity.presenter.CommentListPresenter;
import com.dorridex.shopping.activity.presenter.GoodsDetailPresenter;
import com.dorridex.shopping.activity.view.AddToCartView;
import com.dorridex.shopping.activity.view.BaseActivityView;
import com.dorridex.shopping.activity.view.CommentListView;
import com.dorridex.shopping.activity.view.CommentListView2;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.config.ImageOptions;
import com.dorridex.shopping.bean.twohour.CommentBean;
import com.dorridex.shopping.bean.twohour.GoodDetailTH;

import java.util.ArrayList;

/**
 * 商品详情
 */
public class CommodityDetailActivity extends BaseActivity implements View.OnClickListener, AddToCartView, BaseActivityView, CommentListView, CommentListView2 {

    //==============================================================================================private Fields
    private ListView listView;
    private TextView nameText;
    private TextView saleNumText;
    private TextView priceText;
    private TextView addToCartText;
    private TextView detailText;
    private TextView commentText;

    private ImageView topImage;

    private CommentAdapter commentAdapter;
    private GoodDetailTH goodDetail;
    /**
     * Overwritten in loadData by the "busiType" extra. A missing extra leaves null, which takes
     * the takeout branch.
     */
    private String busiType = "TWO_HOURS";
    /**
     * Goods key from the "data" extra, passed unchanged to whichever detail load loadData picks.
     */
    private String data = "";
    /**
     * The same list instance is handed to commentAdapter, so showComments refills it in place
     * rather than replacing it.
     */
    private ArrayList<CommentBean> commentList;
    private AddToCartPresenter addToCartPresenter = null;

    private GoodsDetailPresenter goodsDetailPresenter = null;
    private CommentListPresenter commentListPresenter = null;

    //==============================================================================================Override Methods
    @Override
    public int getLayoutId() {
        return R.layout.activity_commodity_detail_twohour;
    }

    @Override
    protected void lockPortrait() {
        super.lockPortrait();
        // Adds fullscreen on top of whatever the base lockPortrait does.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void initViews(Context context, View view) {
        addToCartPresenter = new AddToCartPresenter();
        addComponent(addToCartPresenter);

        goodsDetailPresenter = new GoodsDetailPresenter();
        addComponent(goodsDetailPresenter);

        commentListPresenter = new CommentListPresenter();
        addComponent(commentListPresenter);

        listView = (ListView) findViewById(R.id.listview);

        nameText = (TextView) findViewById(R.id.name_tv);
        saleNumText = (TextView) findViewById(R.id.sale_num_tv);
        priceText = (TextView) findViewById(R.id.price_tv);
        addToCartText = (TextView) findViewById(R.id.add_to_car_tv);
        detailText = (TextView) findViewById(R.id.detail_tv);
        commentText = (TextView) findViewById(R.id.comment_tv);

        topImage = (ImageView) findViewById(R.id.top_img);
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.comment_tv).setOnClickListener(this);
        findViewById(R.id.to_shoppingCar).setOnClickListener(this);
        // All three clicks go to onClick, which dispatches on view id.
        addToCartText.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Both extras are written by start; an intent without them leaves data and busiType null.
        data = getIntent().getStringExtra("data");
        busiType = getIntent().getStringExtra("busiType");
        commentList = new ArrayList<>();
        // The adapter is bound to an empty list first; comments only appear once showComments
        // runs.
        commentAdapter = new CommentAdapter(context, commentList);
        listView.setAdapter(commentAdapter);

        // Exact string match: "TWO_HOURS" loads two-hour goods, and any other value, null
        // included, loads takeout goods.
        if ("TWO_HOURS".equals(busiType)) {
            goodsDetailPresenter.loadTwoHourGoodsDetail(data);
        } else {
            goodsDetailPresenter.loadTakeoutGoodsDetail(data);
        }
    }

    //==============================================================================================Public Methods
    public static void start(Context context, String data, String busiType) {
        Intent intent = new Intent(context, CommodityDetailActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("busiType", busiType);

        context.startActivity(intent);
    }

    //==============================================================================================Event Callbacks
    @Override
    public void onClick(View v) {
        // All three actions read goodDetail, which is set only in showGoodDetail after the detail
        // has loaded; until then a tap does nothing.
        if (goodDetail == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.to_shoppingCar:
                // The cart screen gets the same busiType and this product's merchant, so it loads
                // that merchant's cart of the same kind.
                ShoppingCartActivityTwoHour.start(this, busiType, goodDetail.getMerchantId());
                break;

            case R.id.comment_tv:
                CommentListActivity.start(context, goodDetail);
                break;

            case R.id.add_to_car_tv:
                // Quantity is always "1" per tap, keyed by the two-hour goods id, merchant and
                // busiType.
                addToCartPresenter.addToCart(goodDetail.getTwoHoursGoodsId(), "1", goodDetail.getMerchantId(), busiType);
        }
    }

    //==============================================================================================Callback Methods

    @Override
    public void onAddToCartResult(boolean success, String result) {
        // A failed add shows nothing here and keeps the screen open.
        if (success == true) {
            ToastUtil.show("添加成功");
            finish();
        }
    }

    @Override
    public void showGoodDetail(GoodDetailTH bean) {
        goodDetail = bean;

        nameText.setText(bean.getSkuName());
        saleNumText.setText("销量 " + bean.getSalesVolume());
        priceText.setText(StringUtils.formatPrice(bean.getSalePrice()));
        // contentUrl is parsed as HTML markup and shown as styled text, not loaded as a page.
        detailText.setText(Html.fromHtml(bean.getContentUrl()));

        RequestOptions options = ImageOptions.defaultOptions();
        // Glide fetches the image asynchronously and sets it into topImage when done.
        Glide.with(context).load(bean.getGoodsUrl()).apply(options).into(topImage);

        // Comments need the merchant id and SKU code from the loaded detail, so they can only be
        // requested here; page 1 is asked for with "5" as given.
        commentListPresenter.loadComments(1, "5", goodDetail.getMerchantId(), goodDetail.getSkuCode());
    }

    @Override
    public void showComments(int currentPage, int totalPage, ArrayList<CommentBean> result, int total) {
        // Each result replaces the shown comments, and currentPage and totalPage are not used, so
        // only the latest page is visible.
        commentList.clear();
        commentList.addAll(result);
        commentAdapter.notifyDataSetChanged();
        // The label uses the overall total, not the list size: total 12 shows "12条评论" even when
        // fewer rows are listed.
        commentText.setText(total + "条评论");
    }
}
