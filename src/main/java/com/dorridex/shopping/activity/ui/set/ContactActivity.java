/*
 * Shows the support phone number and lets the user dial it. The button and the number text both
 * open a centered dialog showing the number. Confirming checks for a SIM card, strips dashes and
 * starts an ACTION_CALL intent. When CALL_PHONE is not granted, PermissionHelper requests the
 * permissions from getPermissions under getRequestCode, and a later grant dials again through
 * onPermissionGranted and callKefu. permissionHelper is created in initViews and must exist before
 * any click or permission result arrives.
 */
package com.dorridex.shopping.activity.ui.set;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.function.dialog.BottomDateDialog;
import com.dorridex.shopping.function.permission.PermissionCallback;
import com.dorridex.shopping.function.permission.PermissionHelper;

public class ContactActivity extends BaseActivity implements View.OnClickListener,
		PermissionCallback {
	private TextView kefuTv;
	private PermissionHelper permissionHelper;

	@Override
	public int getLayoutId() {
		return R.layout.activity_contact;
	}

	@Override
	public void initViews(Context context, View view) {
		kefuTv = (TextView) findViewById(R.id.contact_kefu_tv);
		// The activity is passed as both host and PermissionCallback, so the helper reads
		// getPermissions and getRequestCode from here and reports back through onPermissionGranted
		// or showPermissionRationale.
		permissionHelper = new PermissionHelper(this, this);
	}

	@Override
	public void loadData() {

	}

	@Override
	public void bindListeners() {
		kefuTv.setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Both ids fall through to the same branch, so the button and the number text act the
			// same.
			case R.id.btn:
			case R.id.contact_kefu_tv:
				final String phone = getString(R.string.contact_kefu_tel_str);
				showCallDialog(phone);
				break;
			default:
				break;
		}
	}

	@Override
	public int getRequestCode() {
		return DEFAULT_REQUEST_CODE;
	}

	public void showCallDialog(final String phone){
		final BottomDateDialog dialog = new BottomDateDialog(context);
		dialog.setStyle(BottomDateDialog.STYLE_CENTER);
		dialog.setTitle("");
		dialog.build();
		// The dialog body is built in code: the number in 24sp bold, centered, in a view 90dp tall
		// converted to pixels by dp2px.
		TextView tv = new TextView(this.context);
		tv.setText(phone);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		tv.setTextColor(context.getResources().getColor(R.color.color_262626));
		tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv.setHeight(StringUtils.dp2px(context,90));
		tv.setGravity(Gravity.CENTER);

		dialog.setContentView(tv);
		dialog.setConfirmText("");
		dialog.setListener(new BottomDateDialog.ConfirmListener() {
			@Override
			public void onConfirm(View v) {
				//判断手机是否有sim卡
				if(hasSimCard(ContactActivity.this.context)){
					dialog.dismiss();
					// Dashes are removed before dialing, so a number written as 400-123-4567 is
					// dialed as 4001234567.
					callPhone(phone.replace("-", ""));
				}else{
					// Without a SIM the dialog is left open and only a toast is shown.
					ToastUtil.show("");
				}
			}

			@Override
			public void onDismiss(DialogInterface dialog) {
			}

			@Override
			public void onCancel(View v) {
			}
		});
		dialog.show();
	}

	/**
	 * 调用系统拨号app
	 */
	public void callPhone(String phone){
		Intent it = new Intent(Intent.ACTION_CALL);
		it.setData(Uri.parse("" + phone));

		// Permission is checked only when dialing. When it is missing, the intent built above is
		// dropped, and dialing resumes only through onPermissionGranted after the user grants it.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
				!= PackageManager.PERMISSION_GRANTED){
			permissionHelper.requestPermissions();
		}else {
			startActivity(it);
		}
	}

	/**
	 * Only the ABSENT and UNKNOWN SIM states give false; every other state, including locked or
	 * not-ready ones, gives true.
	 */
	public static boolean hasSimCard(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();
		boolean result = true;
		switch (simState) {
			case TelephonyManager.SIM_STATE_ABSENT:
				result = false; // 没有SIM卡
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				result = false;
				break;
		}
		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// handleResult returns true when it has consumed the result for its own request code; any
		// other result goes to the default handling.
		if (permissionHelper.handleResult(requestCode, permissions, grantResults))
			return;
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	@Override
	public String[] getPermissions() {
		return new String[]{Manifest.permission.CALL_PHONE};
	}

	@Override
	public void onPermissionGranted() {
		// This path passes the resource string to callPhone unchanged, without the dash removal
		// done in the dialog path.
		callKefu();

	}

	@Override
	public void showPermissionRationale() {
		// The settings prompt text is formatted with the app name.
		permissionHelper.showSettingsDialog(this, getString(R.string.open_kefu_str, getString(R.string.app_name)));
	}

	/**
	 * 客服
	 */
	private void callKefu(){
		String phone = getString(R.string.contact_kefu_tel_str);
		callPhone(phone);
	}
}
