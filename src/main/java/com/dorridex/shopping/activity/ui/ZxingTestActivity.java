/*
 * Demonstrates QR codes in both directions. The first button builds a QR image from a fixed
 * message with a logo read from assets and shows it. The second button starts a scan through
 * IntentIntegrator, using ScanActivity as the capture screen. The scan result comes back through
 * onActivityResult, which shows a toast and puts any scanned text into resultText.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.shopping.R;
import com.dorridex.shopping.function.qrcode.QrCodeEncoder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.InputStream;

public class ZxingTestActivity extends BaseActivity {
    TextView resultText;
    ImageView qrImage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zxing_main;
    }

    @Override
    public void initViews(Context context, View convertView) {
        resultText = (TextView) findViewById(R.id.tv_test);
        qrImage = (ImageView) findViewById(R.id.pic_test);
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The logo is read from the app's assets. Any failure to open or decode it, or
                    // to encode the image, is caught below and leaves the old image in place.
                    InputStream logoIn = getAssets().open("erweima_center.png");
                    Bitmap logoBm = BitmapFactory.decodeStream(logoIn);
                    // The stream can be closed once decodeStream has returned, because the bitmap
                    // is already in memory.
                    logoIn.close();
                    String message = "示例钱包欢迎您：{\"type\": \"124\",\"title\": \"hello\",\"content\": \"欢迎来到示例钱包样例推送\",\"fromUserId\": \"1\",\"toUserId\": \"2\",\"time\": \"2015-01-01 01:01:01\",\"msgid\": 123,\"is_pro\":0}";
                    // The message, 300 as the size argument and the logo bitmap go to
                    // QrCodeEncoder, and the returned bitmap replaces the image view's content.
                    qrImage.setImageBitmap(QrCodeEncoder.encode(message, 300, logoBm));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.btn_test2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlocked orientation lets the scanner rotate with the device. The result returns
                // to onActivityResult below.
                new IntentIntegrator(ZxingTestActivity.this)
                        .setOrientationLocked(false)
                        .setCaptureActivity(ScanActivity.class)
                        .initiateScan();
            }
        });
    }

    @Override
    public void loadData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not from a scan, and those go to
        // the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (null != result) {
            // Null contents means the scan ended without a result, for example when the user
            // cancels.
            if (null == result.getContents()) {
                Toast.makeText(this, "内容为空", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "扫描成功", Toast.LENGTH_LONG).show();
                resultText.setText(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void logMessage(Object tag) {
    }
}
