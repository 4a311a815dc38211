/*
 * Reads a QR code with the camera or from a picked gallery image. Camera scanning is driven by a
 * CaptureManager bound to the barcode view, and that manager receives this activity's lifecycle,
 * state-saving and permission callbacks. The gallery path first checks storage-read permission
 * through PermissionHelper, then picks an image with request code 0. The image is decoded on a
 * worker thread and handed to resultHandler on the main thread. resultHandler returns the text to
 * the caller as the SCAN_RESULT extra with RESULT_OK.
 */
package com.dorridex.shopping.activity.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.utils.PathUtils;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.function.permission.PermissionCallback;
import com.dorridex.shopping.function.permission.PermissionHelper;
import com.dorridex.shopping.function.qrcode.QrcodeDecoder;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScanActivity extends BaseActivity implements PermissionCallback {

    private PermissionHelper permissionHelper;

    DecoratedBarcodeView barcodeView;
    private CaptureManager captureManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public int getRequestCode() {
        return DEFAULT_REQUEST_CODE;
    }

    @Override
    protected void lockPortrait() {
        // Full screen without a title bar. requestWindowFeature only takes effect if it is called
        // before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle call is passed on, so the camera preview pauses, resumes and is released
        // along with the activity.
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets CaptureManager keep its own state across recreation; initializeFromIntent reads
        // that state back from savedInstanceState.
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view sees each key first; keys it does not consume get the default handling.
        return (barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化状态栏颜色
        StringUtils.setStatusBarColor(this, R.color.zxing_transparent);

        // barcodeView must already be set by initViews at this point, because the manager is bound
        // to it when constructed.
        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);

        // Starts decoding from the camera as soon as the activity is created.
        captureManager.decode();
    }

    @Override
    public void initViews(Context mContext, View mRoot) {
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.dbv);
        permissionHelper = new PermissionHelper(this, this);
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.pick_pic_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With storage read permission the gallery opens directly. Otherwise the helper
                // asks, and onPermissionGranted opens the gallery.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionHelper.requestPermissions();
                } else {
                    openGallery();
                }
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void logMessage(Object mResult) {

    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Without an app that handles the pick intent, startActivityForResult would throw, so a
        // toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 0);
        } else {
            ToastUtil.show("未找到图片查看器");
        }
    }

    /**
     * Created on the main thread while the activity is built, so messages posted from the decode
     * thread are handled on the main thread, where views and finish() may be used.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            // A null or non-Result object means the image held no readable code.
            if (msg.obj == null || !(msg.obj instanceof Result)) {
                ToastUtil.show("无法解析");
            } else {
                Result result = (Result) msg.obj;
                LogUtil.getInstance().debug("test", "图片二维码内容--" + result.getText());
                Intent data = new Intent();
                data.putExtra("SCAN_RESULT", result.getText());
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    showLoading();
                    new Thread() {
                        @Override
                        public void run() {
                            // Path lookup and decoding run off the main thread. Their result, null
                            // included, is posted to resultHandler, which clears the loading
                            // state.
                            String path = PathUtils.getImagePath(ScanActivity.this, data);
                            LogUtil.getInstance().debug("test", path);
                            Result result = QrcodeDecoder.decode(path);
                            Message message = new Message();
                            message.obj = result;
                            resultHandler.sendMessage(message);
                        }
                    }.start();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results the helper claims stop here. Others are passed to CaptureManager and then to the
        // framework.
        if (permissionHelper.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public void onPermissionGranted() {
        openGalleryWithPermission();
    }

    @Override
    public void onPermissionDenied() {
        // A denial keeps the scanner open and shows the helper's settings dialog with the storage
        // message.
        permissionHelper.showSettingsDialog(this, getString(R.string.open_cunchu_str, getString(R.string.app_name)));
    }

    private void openGalleryWithPermission() {
        openGallery();
    }
}
