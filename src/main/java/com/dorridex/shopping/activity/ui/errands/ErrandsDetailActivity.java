/*
 * Shows one errand order's details and lets the user pay for it or ask for a refund. start passes
 * the order id as an intent extra, loadData reads it, and onResume asks ErrandsDetailPresenter for
 * the order each time the screen comes to the foreground. The presenter answers through
 * showOrderDetail, which stores the order, fills the price, picture, delivery and status views,
 * and asks MerchantPresenter for the merchant; that reply fills the merchant views in
 * showMerchant. The pay and refund buttons read the stored order, and OrderPresenter reports back
 * through goPay and onStatusChanged.
 */
package com.dorridex.shopping.activity.ui.errands;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.activity.adapter.PicGridAdapter;
import com.dorridex.shopping.activity.presenter.ErrandsDetailPresenter;
import com.dorridex.shopping.activity.presenter.MerchantPresenter;
import com.dorridex.shopping.activity.presenter.OrderPresenter;
import com.dorridex.shopping.activity.view.MerchantView;
import com.dorridex.shopping.activity.view.OrderActionView;
import com.dorridex.shopping.activity.view.OrderActionView2;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.activity.ui.PayActivity;
import com.dorridex.shopping.bean.MerchantBean;
import com.dorridex.shopping.bean.OrderBean;
import com.dorridex.shopping.bean.SharePicEntry;
import com.dorridex.shopping.bean.twohour.OrderDetailBeanTW;

import java.util.ArrayList;

/**
 * The view-callback methods below serve the three presenters created in initViews.
 */
public class ErrandsDetailActivity extends BaseActivity implements View.OnClickListener, MerchantView, OrderActionView, OrderActionView2 {

	private GridView gridView;
	private ArrayList<SharePicEntry> pictures = new ArrayList<SharePicEntry>();
	private View locationLayout;
	private TextView menuNameText;
	private TextView moneyText;
	private TextView addressText;
	private TextView nameText;
	private TextView orderGetTimeText;
	private TextView merchantAddressText;
	private TextView merchantTelText;

	private TextView statusText;
	private TextView orderIdText;
	private TextView createTimeText;
	private TextView remarkText;
	private TextView statusText2;
	private TextView nextButton;
	private TextView refundButton;

	/**
	 * Set in loadData from the "orderId" extra; every detail reload in onResume and
	 * onStatusChanged sends this value.
	 */
	private String orderId = "";

	private ErrandsDetailPresenter detailPresenter = null;
	private MerchantPresenter merchantPresenter = null;
	private OrderPresenter orderPresenter = null;

	@Override
	public int getLayoutId() {
		return R.layout.activity_errands_detail;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorridex.shopping.activity.ui.BaseActivity#initViews(android.content.Context, android.view.View)
	 */
	@Override
	public void initViews(Context context, View view) {
		// The presenters are created here, before bindListeners and onResume use them.
		detailPresenter = new ErrandsDetailPresenter();
		addComponent(detailPresenter);

		merchantPresenter = new MerchantPresenter();
		addComponent(merchantPresenter);

		orderPresenter = new OrderPresenter();
		addComponent(orderPresenter);

		menuNameText = (TextView) findViewById(R.id.menu_name_tv);
		moneyText = (TextView) findViewById(R.id.money_tv);
		addressText = (TextView) findViewById(R.id.address_tv);
		nameText = (TextView) findViewById(R.id.name_tv);
		orderGetTimeText = (TextView) findViewById(R.id.order_get_time_tv);
		merchantAddressText = (TextView) findViewById(R.id.order_mer_add_tv);
		merchantTelText = (TextView) findViewById(R.id.order_mer_tel_tv);
		statusText = (TextView) findViewById(R.id.order_statu_tv);
		orderIdText = (TextView) findViewById(R.id.order_id_tv);
		createTimeText = (TextView) findViewById(R.id.order_create_time_tv);
		remarkText = (TextView) findViewById(R.id.order_remark_tv);
		statusText2 = (TextView) findViewById(R.id.statu_tv);
		locationLayout = findViewById(R.id.location_layout);
		gridView = (GridView) findViewById(R.id.gridview);
		nextButton = (TextView) findViewById(R.id.next_btn);
		refundButton = (TextView) findViewById(R.id.tuikuan_btn);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void bindListeners() {
		// Builds a minimal OrderBean from the stored order's number and requested price and asks
		// OrderPresenter to start payment, which leads to goPay. It relies on orderDetail having
		// been set by showOrderDetail, which makes this button visible only for WAIT_PAY orders.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderBean bean = new OrderBean();
				bean.setOrderNo(orderDetail.getOrderNo());
				bean.setReqPrice(orderDetail.getReqPrice());
				orderPresenter.requestPay(bean);
			}
		});
		// Only the order number is passed on to applyRefund. The button is shown only for PAY_DONE
		// orders.
		refundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderBean bean = new OrderBean();
				bean.setOrderNo(orderDetail.getOrderNo());
				bean.setReqPrice(orderDetail.getReqPrice());
				orderPresenter.applyRefund(bean.getOrderNo());
			}
		});
	}

	@Override
	public void loadData() {
		orderId = getIntent().getStringExtra("orderId");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the status and buttons after returning from
		// PayActivity or any other screen.
		detailPresenter.loadOrderDetail(orderId);
	}

	public static void start(Context context, String orderId) {
		Intent intent = new Intent(context, ErrandsDetailActivity.class);
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}

	/**
	 * Total in cents. updateTotalPrice resets it, so repeated detail loads do not add up.
	 */
	float totalPrice = 0;

	// Prices are in cents; shown in yuan.
	private void updateTotalPrice(OrderDetailBeanTW bean) {
		totalPrice = 0;
		float price = StringUtils.toFloat(bean.getReqPrice());
		totalPrice += price;
		// For a reqPrice of "1250" the total becomes 1250, and formatPrice receives 12.5.
		moneyText.setText("¥" + StringUtils.formatPrice(totalPrice / 100));
	}

	@Override
	public void showOrderDetail(OrderDetailBeanTW bean) {
		// Kept for the button listeners, which read the order number and price from it.
		orderDetail = bean;
		updateTotalPrice(bean);
		merchantPresenter.loadMerchant(bean.getMerchantId());

		// This local list, not the pictures field, feeds the grid. Each attachment string becomes
		// an entry with only picWebUrl set.
		ArrayList<SharePicEntry> pictures = new ArrayList<SharePicEntry>();

		for (String item : bean.getAttachmentDtos()) {
			SharePicEntry entry = new SharePicEntry();
			entry.picWebUrl = item;
			pictures.add(entry);
		}

		PicGridAdapter adapter = new PicGridAdapter(context, pictures);
		gridView.setAdapter(adapter);

		// Address and contact are filled only when delivery info is present; otherwise the views
		// keep their earlier text.
		if (bean.getDeliveryInfoDto() != null) {
			addressText.setText(bean.getDeliveryInfoDto().getAddressDetail());
			nameText.setText(bean.getDeliveryInfoDto().getAddressee() + bean.getDeliveryInfoDto().getPhoneNo());
		}

		orderIdText.setText(bean.getOrderNo());
		createTimeText.setText(bean.getCreateTime());
		remarkText.setText(bean.getOrderRemark());

		String status = bean.getStatus();
		String statusStr = "";
		// Both action buttons are hidden first, then at most one is shown: pay for WAIT_PAY,
		// refund for PAY_DONE. Each other known status only picks a label, and an unknown status
		// leaves the label empty.
		nextButton.setVisibility(View.GONE);
		refundButton.setVisibility(View.GONE);
		if ("WAIT_PAY".equals(status)) {
			statusStr = "待支付";
			nextButton.setVisibility(View.VISIBLE);
		} else if ("PAY_DONE".equals(status)) {
			statusStr = "已支付";
			refundButton.setVisibility(View.VISIBLE);
		} else if ("USE_DONE".equals(status)) {
			statusStr = "已完成";
		} else if ("CLOSE".equals(status)) {
			statusStr = "已关闭";
		} else if ("APPLY_REFUND".equals(status)) {
			statusStr = "申请退款";
		} else if ("REFUND".equals(status)) {
			statusStr = "已退款";
		} else if ("ORDER_TAKING".equals(status)) {
			statusStr = "接单";
		} else if ("SEND_OUT".equals(status)) {
			statusStr = "已发货";
		} else if ("FINISH".equals(status)) {
			statusStr = "完成";
		} else if ("EVALUATE_DONE".equals(status)) {
			statusStr = "评价完成";
		} else if ("WAIT_PICK_UP".equals(status)) {
			statusStr = "待取货";
		}

		// The same label goes to both status views.
		statusText2.setText(statusStr);
		statusText.setText(statusStr);

	}

	private OrderDetailBeanTW orderDetail = null;

	@Override
	public void onStatusChanged(boolean result) {
		// On success the detail is reloaded, so the status and buttons show the new state. A
		// failure does nothing here.
		if (result) {
			showToast("操作成功");
			detailPresenter.loadOrderDetail(orderId);
		}
	}

	/**
	 * Empty, so order lists delivered to this view are ignored.
	 */
	@Override
	public void showOrders(int pageNumber, int totalCount, ArrayList<OrderBean> list) {

	}

	@Override
	public void goPay(String orderNo, OrderBean orderBean) {
		// Passes reqPrice unscaled, unlike the on-screen total, which is divided by 100.
		PayActivity.start(context, orderNo, StringUtils.toFloat(orderBean.getReqPrice()));
	}

	@Override
	public void showFee(String feeInfoBean) {

	}

	@Override
	public void showMerchant(MerchantBean data) {
		merchantAddressText.setText(data.getAddress());
		merchantTelText.setText(data.getPhoneNo());
		// Opening hours are shown as the two times joined by a hyphen.
		orderGetTimeText.setText(data.getOpenTime() + "-" + data.getCloseTime());

	}

	@Override
	public void onRefundResult(boolean success) {
	}

}
