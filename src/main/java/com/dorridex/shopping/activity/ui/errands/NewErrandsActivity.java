/*
 * Creates an errand order. The user picks a pickup contact and a delivery contact from saved
 * contacts, attaches up to three photos and adds a note. Once both contacts are chosen, a fee
 * query runs, and its answer in showFee sets the shown and stored price. On submit, PicUploader
 * uploads photos that still lack a web URL; onUploadFinished sends the order once every picked
 * photo has one, and submitOrder posts it through AddressPresenter. A successful reply in
 * logMessage opens PayActivity with request code 22, and an OK result from it finishes this
 * screen.
 */
package com.dorridex.shopping.activity.ui.errands;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.adapter.PicGridAdapter;
import com.dorridex.shopping.activity.presenter.AddressPresenter;
import com.dorridex.shopping.activity.presenter.ContactPresenter;
import com.dorridex.shopping.activity.presenter.FeePresenter;
import com.dorridex.shopping.activity.view.ContactView;
import com.dorridex.shopping.activity.view.ContactView2;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.activity.ui.PayActivity;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.ContactBean;
import com.dorridex.shopping.bean.SharePicEntry;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.function.address.AddressPicker;
import com.dorridex.shopping.function.permission.PermissionCallback;
import com.dorridex.shopping.function.permission.PermissionHelper;
import com.dorridex.shopping.function.upload.PicUploader;

import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONArray;

public class NewErrandsActivity extends BaseActivity implements View.OnClickListener, ContactView, ContactView2, PermissionCallback, PicUploader.UploadCallback {

	private GridView gridView;
	private ArrayList<SharePicEntry> pictures = new ArrayList<SharePicEntry>();
	/**
	 * Paths returned by the image selector. They are passed back to it as the current selection,
	 * so picking again starts from them.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private PicGridAdapter picAdapter;
	private View nextButton;
	private EditText descriptionEdit;
	private View pickLayout;
	private View deliverLayout;
	private TextView pickHintText;
	private TextView pickAddressText;
	private TextView pickNameText;
	private TextView deliverAddressText;
	private TextView deliverNameText;
	private TextView deliverHintText;
	private TextView moneyText;
	private PicUploader uploader;
	private AddressPresenter submitPresenter;
	private FeePresenter feePresenter;
	private PermissionHelper permissionHelper;
	/**
	 * The layout clicked last. The address listener compares it with pickLayout to decide which
	 * side to fill, so any other value fills the delivery side.
	 */
	private View clickedView;
	private ContactBean pickContact;
	private ContactBean deliverContact;

	/**
	 * Saved contacts, reloaded on every resume and handed to each new AddressPicker.
	 */
	ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();
	AddressPicker addressPicker = null;

	private ContactPresenter contactPresenter = null;

	@Override
	public int getLayoutId() {
		return R.layout.activity_errands_new;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorridex.shopping.activity.ui.BaseActivity#initViews(android.content.Context, android.view.View)
	 */
	@Override
	public void initViews(Context context, View view) {
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();

		submitPresenter = new AddressPresenter();
		addComponent(submitPresenter);

		contactPresenter = new ContactPresenter();
		addComponent(contactPresenter);

		feePresenter = new FeePresenter();
		addComponent(feePresenter);

		gridView = (GridView) findViewById(R.id.gridview);
		nextButton = findViewById(R.id.next_btn);
		descriptionEdit = (EditText) findViewById(R.id.edit_et);
		pickHintText = (TextView) findViewById(R.id.no_add_get_tv);
		pickAddressText = (TextView) findViewById(R.id.address_tv);
		pickNameText = (TextView) findViewById(R.id.name_tv);
		deliverNameText = (TextView) findViewById(R.id.name_tv2);
		deliverAddressText = (TextView) findViewById(R.id.address_tv2);
		deliverHintText = (TextView) findViewById(R.id.no_add_song_tv);
		pickLayout = findViewById(R.id.location_layout);
		deliverLayout = findViewById(R.id.location_layout2);
		moneyText = (TextView) findViewById(R.id.money_tv);
		// This activity is both host and callback, and supplies the permission list and request
		// code below.
		permissionHelper = new PermissionHelper(this, this);
	}

	@Override
	public void bindListeners() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: description length, pickup contact, delivery contact.
				// The first failure shows a toast and stops. A description is optional, but when
				// given it may have at most 150 characters.
				if (!StringUtils.isEmpty(descriptionEdit.getText().toString())) {
					if (descriptionEdit.getText().toString().length() > 150) {
						ToastUtil.show("描述文字不能超过150个");
						return;
					}
				}

				if (pickContact == null) {
					ToastUtil.show("取货地址不能为空");
					return;
				}

				if (deliverContact == null) {
					ToastUtil.show("送货地址不能为空");
					return;
				}

				showLoading();

				// Upload local pictures first; the order is submitted once all uploads finish.
				boolean needUpload = false;
				// Only entries with a local path and no web URL are uploaded, and several uploads
				// may start in one pass.
				int size = pictures.size();
				for (int i = 0; i < size; i++) {
					SharePicEntry entry = pictures.get(i);
					if (!StringUtils.isEmpty(entry.pic)) {
						if (entry != null) {
							if (StringUtils.isEmpty(entry.picWebUrl)) {
								needUpload = true;
								uploader.upload(entry);
							}
						}
					}
				}

				// With nothing to upload, the order is sent at once; otherwise onUploadFinished
				// sends it after the last upload.
				if (!needUpload) {
					submitOrder();
				}
			}
		});
		pickLayout.setOnClickListener(this);
		deliverLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		contactPresenter.loadContacts();
	}

	private void submitOrder() {
		showLoading();
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		// Only entries with a local path add their web URL, in grid order. The URLs are sent as a
		// JSON array string, e.g. two photos give ["u1","u2"].
		JSONArray array = new JSONArray();
		for (SharePicEntry picEntry : pictures) {
			if (StringUtils.isEmpty(picEntry.pic)) {
				continue;
			}
			array.put(picEntry.picWebUrl);
		}

		paramsMap.put("pickAddressId", pickContact.getDeliveryAddressId());
		paramsMap.put("deliveryAddressId", deliverContact.getDeliveryAddressId());
		paramsMap.put("orderRemark", descriptionEdit.getText().toString());
		paramsMap.put("busiType", "RUN");
		paramsMap.put("attachmentUrlList", array.toString());

		// The server reply arrives in logMessage, which opens payment.
		submitPresenter.post(ApiConstants.CREATE_ERRANDS_ORDER, paramsMap);
	}

	@Override
	public void onClick(View v) {

		clickedView = v;
		switch (v.getId()) {
		case R.id.location_layout:
		case R.id.location_layout2:
			pickAddress();
			break;

		default:
			break;
		}
	}

	/**
	 * Fee string from the last showFee call; it stays empty until a fee arrives.
	 */
	private String price = "";
	
	@Override
	public void logMessage(Object object) {
		if(object instanceof StringDataBean){
			StringDataBean data = (StringDataBean) object;
			if(data.isSuccess()){
				// onActivityResult matches request code 22 and closes this screen when payment
				// returns RESULT_OK.
				PayActivity.startForResult(NewErrandsActivity.this, data.getData(), StringUtils.toFloat(price), 22);
			}
		}
	}

	@Override
	public void loadData() {

		// Starts with one entry that has no path. Every photo click, at any position, opens the
		// selector.
		pictures.add(new SharePicEntry());
		picAdapter = new PicGridAdapter(context, pictures);
		gridView.setAdapter(picAdapter);
		picAdapter.setOnPhotoClickListener(new PicGridAdapter.OnPhotoClickListener() {
			@Override
			public void onPhotoClick(int position) {
				pickPhoto();
			}
		});

		uploader = new PicUploader();
		uploader.setUploadCallback(this);
	}

	public void pickPhoto() {
		if (!permissionHelper.hasPermissions()) {
			permissionHelper.requestPermissions();
		} else {
			// Opens the selector with the camera, multi-select, at most 3 images and the current
			// selection; results come back under request code 201.
			MultiImageSelector.create().showCamera(true).count(3).multi().origin(selectedPaths).start(NewErrandsActivity.this, 201);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 201) {
			// Nothing changes when the selector returns no data.
			if (data == null) {
				return;
			}
			selectedPaths.clear();
			selectedPaths.addAll(data.getStringArrayListExtra("select_result"));
			// The returned selection replaces all pictures, so earlier upload results are dropped
			// and those photos are uploaded again on submit.
			pictures.clear();
			for (String item : selectedPaths) {
				SharePicEntry entry = new SharePicEntry();
				entry.pic = item;
				pictures.add(entry);
			}

			// An entry with no path is appended while fewer than 3 photos are chosen: 2 picks give
			// 3 entries, and 3 picks give 3 entries with none empty.
			if (pictures.size() < 3) {
				pictures.add(new SharePicEntry());
			}
			picAdapter.notifyDataSetChanged();

		}else if(requestCode == 22){
			if(resultCode == Activity.RESULT_OK){
				finish();
			}
		}
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, NewErrandsActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onUploadFinished(final SharePicEntry entry, final String url, final String thumbnail, final boolean success) {
		// Runs on the UI thread, where pictures and the views are changed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pictures == null || pictures.size() == 0) {
					return;
				}

				// An empty URL ends this submit: loading is hidden and the order is not sent.
				if (StringUtils.isEmpty(url)) {
					ToastUtil.show("文件上传失败");
					hideLoading();
					return;
				}

				entry.picWebUrl = url;
				entry.thumbnail = thumbnail;
				entry.uploaded = success;
				// The entry is looked up again because the selection may have been replaced during
				// the upload; an entry no longer in the list is ignored.
				int index = pictures.indexOf(entry);
				if (index < 0)
					return;
				pictures.set(index, entry);

				// Submits only when every entry with a local path has a web URL. With three
				// photos, the callback that completes the third upload sends the order.
				boolean finished = true;
				int size = pictures.size();
				for (int i = 0; i < size; i++) {
					SharePicEntry picture = pictures.get(i);
					if (!StringUtils.isEmpty(picture.pic)) {
						if (picture != null) {
							if (StringUtils.isEmpty(picture.picWebUrl)) {
								finished = false;
								break;
							}
						}
					}
				}

				if (finished) {
					submitOrder();
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The helper handles its own request code, the one from getRequestCode; other
		// codes go to the superclass.
		if (permissionHelper.handleResult(requestCode, permissions, grantResults)) {

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public String[] getPermissions() {

		// Storage read, storage write and camera must all be granted before the selector opens.
		return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
	}

	@Override
	public void showPermissionRationale() {
		// Shows the settings dialog with a message built from the app name.
		permissionHelper.showSettingsDialog(this, getString(R.string.open_Pic_str, getString(R.string.app_name)));
	}

	@Override
	public void onPermissionDenied() {

	}

	@Override
	public int getRequestCode() {
		return DEFAULT_REQUEST_CODE;
	}

	@Override
	public void onUploadStateChanged(SharePicEntry entry, Boolean uploadedResult) {

	}

	@Override
	public void onContactsLoaded(ArrayList<ContactBean> datas) {
		// The list is refilled in place, and an open picker is reopened so it shows the new
		// contacts.
		contacts.clear();
		contacts.addAll(datas);
		
		if(addressPicker != null && addressPicker.isShowing()){
			addressPicker.dismiss();
			pickAddress();
		}
	}

	private void pickAddress() {
		// Each call builds a new picker over the shared contacts list.
		addressPicker = new AddressPicker(context, contacts);
		addressPicker.setOnAddressSelectListener(new AddressPicker.AddressSelectListener() {

			@Override
			public void onAddressSelected(ContactBean contactBean) {
				if(contactBean != null){
					String addressDetail = contactBean.getAddressDetail();
					String mapAddress = contactBean.getMapAddress();
					// The map address is put in front unless the detail already contains it, e.g.
					// map "A Road" and detail "No. 5" give "A RoadNo. 5".
					if(!addressDetail.contains(mapAddress)){
						addressDetail = mapAddress + addressDetail;
					}
					if(clickedView == pickLayout){
						pickContact = contactBean;
						pickAddressText.setText(addressDetail);
						pickNameText.setText(contactBean.getAddressee()+" "+contactBean.getPhoneNo());
						pickHintText.setVisibility(View.GONE);
						pickAddressText.setVisibility(View.VISIBLE);
						pickNameText.setVisibility(View.VISIBLE);
					}else{
						deliverContact = contactBean;
						deliverAddressText.setText(addressDetail);
						deliverNameText.setText(contactBean.getAddressee()+" "+contactBean.getPhoneNo());
						deliverHintText.setVisibility(View.GONE);
						deliverAddressText.setVisibility(View.VISIBLE);
						deliverNameText.setVisibility(View.VISIBLE);
					}
					
					addressPicker.dismiss();
				}
				
				// The fee is queried after every selection, but calculateFee returns early until
				// both contacts are set.
				calculateFee();
			}
		});
		addressPicker.show();
	}

	private void calculateFee(){
		if(pickContact == null || deliverContact == null){
			return ;
		}
				
		// The query is keyed by the delivery-address ids of both contacts.
		feePresenter.queryFee(pickContact.getDeliveryAddressId(), deliverContact.getDeliveryAddressId());
	}

	@Override
	public void showFee(String orderFee) {
		price = orderFee;
		// The fee string is stored unparsed for logMessage and shown through formatPrice.
		moneyText.setText("¥"+StringUtils.formatPrice(orderFee));
	}
}
