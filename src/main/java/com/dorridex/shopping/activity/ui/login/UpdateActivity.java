/*
 * Shows an app-update prompt for an UpdateItem passed in the launching intent and drives it
 * through the shared UpdateManager. startUpdate gives the manager this activity as exit listener,
 * the item, and a checker for storage-write permission. When that permission is missing, the
 * checker asks for it through PermissionHelper; a later grant arrives at onPermissionGranted,
 * which starts the download.
 */
package com.dorridex.shopping.activity.ui.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.bean.UpdateItem;
import com.dorridex.shopping.function.permission.PermissionCallback;
import com.dorridex.shopping.function.permission.PermissionHelper;
import com.dorridex.shopping.function.update.UpdateManager;
import com.dorridex.shopping.utils.AppUtils;

public class UpdateActivity extends BaseActivity implements PermissionCallback, UpdateManager.ExitListener {

	UpdateManager updateManager = null;
	private PermissionHelper permissionHelper;
	@Override
	protected void lockPortrait() {
		// requestWindowFeature only takes effect before the content view is set, so this hook must
		// run early in creation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onDestroy() {
		// updateManager is assigned only in startUpdate, hence the null guard.
		if (updateManager != null) {
			updateManager.release();
		}
		super.onDestroy();
	}

	@Override
	public void initViews(Context context, View view) {
		permissionHelper = new PermissionHelper(this, this);
		startUpdate();
	}

	private void startUpdate() {
		updateManager = UpdateManager.getInstance();
		updateManager.setExitListener(this);
		// The key must match the one written in start; a missing extra passes null on to the
		// manager.
		updateManager.setUpdateItem(this, (UpdateItem) getIntent().getSerializableExtra("UpdateItem"));
		updateManager.setPermissionChecker(new UpdateManager.PermissionChecker() {

			@Override
			public boolean check() {
				// Returning false reports the missing permission; once granted,
				// onPermissionGranted calls download itself instead of re-running check.
				int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (permission != PackageManager.PERMISSION_GRANTED) {
					permissionHelper.requestPermissions();
					return false;
				}
				return true;
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.update_activity;
	}

	@Override
	public int getRequestCode() {
		return DEFAULT_REQUEST_CODE;
	}

	@Override
	public void onDownloadChoice(boolean enter) {
		// Choosing to download opens the download page but leaves this screen open; declining
		// closes it.
		if (enter) {
			AppUtils.openDownloadPage();
		} else {
			finish();
		}
	}

	public static void start(Context context, UpdateItem item) {
		Intent i = new Intent(context, UpdateActivity.class);
		// NEW_TASK allows launching from a non-activity context; SINGLE_TOP reuses an instance
		// already on top instead of stacking another.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("UpdateItem", item);
		context.startActivity(i);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Results the helper recognises stop here; any other request code falls through to the
		// base class.
		if (permissionHelper.handleResult(requestCode, permissions, grantResults)) {
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public String[] getPermissions() {
		// The same single permission that check() tests.
		return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	}

	@Override
	public void onPermissionGranted() {
		startDownload();
	}

	@Override
	public void bindListeners() {
	}

	@Override
	public void onPermissionDenied() {
	}

	@Override
	public void showPermissionRationale() {
		// The settings-dialog message is formatted with the app's name.
		permissionHelper.showSettingsDialog(this, getString(R.string.open_update_str, getString(R.string.app_name)));
	}

	private void startDownload() {
		updateManager.download();
	}
}
