/*
 * Requests storage-write and phone-state permissions as soon as it is created, through a
 * PermissionHelper that uses this activity as its PermissionCallback. Results go to the helper
 * first. A denial closes the activity, and a grant calls the local requestPermissions.
 */
package com.dorridex.shopping.activity.ui;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dorridex.shopping.R;
import com.dorridex.shopping.function.permission.PermissionCallback;
import com.dorridex.shopping.function.permission.PermissionHelper;

public class PermissionTestActivity extends Activity implements PermissionCallback{

    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_fragment3);
        permissionHelper = new PermissionHelper(this, this);
        permissionHelper.requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper gets the first chance at each result. Only results it does not claim reach
        // the framework.
        if (permissionHelper.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int getRequestCode() {
        return DEFAULT_REQUEST_CODE;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    }

    @Override
    public void onPermissionGranted() {
        // Calls the private no-argument requestPermissions below, not the Activity method of the
        // same name.
        requestPermissions();
    }

    @Override
    public void onPermissionDenied() {
        finish();
    }

    private void requestPermissions(){

    }
}
