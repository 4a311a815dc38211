/*
 * About screen that asks for the call-phone permission as soon as its views are set up and, when
 * the phone row is tapped, dials a fixed number directly. PermissionHelper receives this activity
 * both as context and as PermissionCallback, whose methods here give the permission list, the
 * request code and the rationale and denial handlers. Permission results go to the helper first
 * and reach the base class only when it does not handle them.
 */
package com.dorridex.shopping.activity.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.dorridex.shopping.R;
import com.dorridex.shopping.function.permission.PermissionCallback;
import com.dorridex.shopping.function.permission.PermissionHelper;

public class AboutActivity extends BaseActivity implements PermissionCallback{


    private PermissionHelper permissionHelper;

    @Override
    public int getRequestCode() {
        return DEFAULT_REQUEST_CODE;
    }



    @Override
    public void initViews(Context context, View view) {
        // initViews runs in BaseActivity.onCreate before bindListeners, so permissionHelper exists
        // before the click listener can use it.
        permissionHelper = new PermissionHelper(this, this);
        permissionHelper.requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A true result means the helper handled the result, and the base class is skipped.
        if (permissionHelper.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public String[] getPermissions() {
        // ACTION_CALL in bindListeners needs CALL_PHONE.
        return new String[]{Manifest.permission.CALL_PHONE};
    }


    @Override
    public void showPermissionRationale() {
        permissionHelper.showSettingsDialog(this, this.getString(R.string.open_location_str, this.getString(R.string.app_name)));
    }


    @Override
    public void loadData() {

    }

    /**
     * Denial does nothing here; the next tap on the phone row asks again.
     */
    @Override
    public void onPermissionDenied() {

    }


    @Override
    public void bindListeners() {
        findViewById(R.id.tel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有拨号权限时先申请，不直接拨打
                if (!permissionHelper.hasPermissions()) {
                    permissionHelper.requestPermissions();
                    return;
                }
                //直接拨打电话
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                // 给intent设置电话号码
                Uri uri = Uri.parse("tel:" + "4000000000");
                phoneIntent.setData(uri);
                // 开启一个新的activity
                startActivity(phoneIntent);
            }
        });
    }

    /**
     * If context is a BaseActivity, its startActivity override adds the slide-in animation.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }
}
