/*
 * Composes a review for an order from text, a rating chosen from three mutually exclusive tabs,
 * and up to three photos. Photos are picked through MultiImageSelector once PermissionHelper
 * confirms the storage and camera permissions. Each photo becomes a SharePicEntry in picList,
 * which the PhotoGridAdapter shows. On submit, entries with a local path but no web URL go to
 * PicUploader. onUploadFinished records each URL on the UI thread and, once no entry is still
 * waiting, calls submitEvaluation, which posts the form through CommentAddPresenter. A successful
 * StringDataBean reply arrives in logMessage and closes the screen.
 */
package com.dorridex.shopping.activity.ui.twohour;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.ToastUtils;
import com.dorridex.shopping.util.CommonUtils;
import com.dorridex.shopping.activity.adapter.PhotoGridAdapter;
import com.dorridex.shopping.activity.presenter.CommentAddPresenter;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.bean.SharePicEntry;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.function.permission.PermissionCallback;
import com.dorridex.shopping.function.permission.PermissionHelper;
import com.dorridex.shopping.function.upload.PicUploader;
import com.dorridex.shopping.net.api.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 同城发表评论
 */
public class CommentAddActivity extends BaseActivity implements View.OnClickListener, PermissionCallback,
        PicUploader.UploadCallback {

    private GridView photoGrid;
    private TextView submitButton;
    private CommentAddPresenter presenter;
    private EditText contentEdit;
    private TextView niceTab, kindTab, poorTab;
    /**
     * Photo slots shown by the grid. An entry with no pic acts as the add slot, kept at the end
     * while fewer than three photos are picked.
     */
    private ArrayList<SharePicEntry> picList = new ArrayList<SharePicEntry>();
    private PhotoGridAdapter photoAdapter;
    /**
     * Paths from the last pick, passed back to the selector as its starting selection.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private PermissionHelper permissionRequester;
    private PicUploader uploader;

    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, CommentAddActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    @Override
    public void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text stops the submission before the loading indicator appears.
                if (CommonUtils.isEmpty(contentEdit.getText().toString())) {
                    ToastUtils.show("评价内容不能为空");
                    return;
                }

                showLoading();

                // 判断是否有新图片需要上传
                int picCount = picList.size();
                boolean needUpload = false;
                // Every pending entry is sent to the uploader in this pass. The uploads then
                // finish independently through onUploadFinished, which decides when to submit.
                for (int i = 0; i < picCount; i++) {
                    SharePicEntry s = picList.get(i);
                    if (!CommonUtils.isEmpty(s.pic) && s != null && CommonUtils.isEmpty(s.picWebUrl)) {
                        needUpload = true;
                        uploader.upload(s);
                    }
                }
                // With no photos, or with every photo already uploaded, the form is sent at once.
                if (!needUpload) {
                    // 无需上传，直接提交数据
                    submitEvaluation();
                }
            }
        });
        niceTab.setOnClickListener(this);
        kindTab.setOnClickListener(this);
        poorTab.setOnClickListener(this);

        // Selects the first rating tab as the default now that the click listener is attached.
        niceTab.performClick();
    }

    private void submitEvaluation() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("content", contentEdit.getText().toString());
        // The checks run in tab order, so the first selected tab wins. With no tab selected,
        // evaluateType is sent as an empty string.
        String t = "";
        if (niceTab.isSelected()) {
            t = "NICE";
        } else if (kindTab.isSelected()) {
            t = "KIND";
        } else if (poorTab.isSelected()) {
            t = "POOR";
        }
        data.put("evaluateType", t);
        // The order id comes from the extra written by start.
        data.put("orderNo", getIntent().getStringExtra("orderId"));

        if (picList.size() >= 2) {
            data.put("imgUrl1", picList.get(0).picWebUrl);
        }
        if (picList.size() >= 2) {
            data.put("imgUrl2", picList.get(1).picWebUrl);
        }
        if (picList.size() >= 3) {
            data.put("imgUrl3", picList.get(2).picWebUrl);
        }

        // The presenter's reply is delivered to logMessage.
        presenter.postRequest(ApiUrls.EVALUATE_URL, data);
    }

    @Override
    public void initViews(Context context, View view) {
        presenter = new CommentAddPresenter();
        addComponent(presenter);
        photoGrid = ((GridView) findViewById(R.id.gridview));
        submitButton = (TextView) findViewById(R.id.subit_btn);
        contentEdit = (EditText) findViewById(R.id.edit_et);
        niceTab = (TextView) findViewById(R.id.pingjia_tv1);
        kindTab = (TextView) findViewById(R.id.pingjia_tv2);
        poorTab = (TextView) findViewById(R.id.pingjia_tv3);
        niceTab.performClick();

        permissionRequester = new PermissionHelper(this, this);
    }

    @Override
    public void onClick(View v) {
        // All three tabs are cleared first, so only the clicked one ends up selected, like a radio
        // group.
        niceTab.setSelected(false);
        kindTab.setSelected(false);
        poorTab.setSelected(false);

        switch (v.getId()) {
            case R.id.pingjia_tv1:
                niceTab.setSelected(true);
                break;
            case R.id.pingjia_tv2:
                kindTab.setSelected(true);
                break;
            case R.id.pingjia_tv3:
                poorTab.setSelected(true);
                break;
        }
    }

    @Override
    public void logMessage(Object dataObj) {
        if (dataObj instanceof StringDataBean) {
            StringDataBean s = (StringDataBean) dataObj;
            if (s.isSuccess()) {
                ToastUtils.show("评价成功");
                finish();
            }
        }
    }

    @Override
    public void loadData() {
        // Starts with one empty entry so the grid has an add slot before any photo is picked.
        picList.add(new SharePicEntry());
        photoAdapter = new PhotoGridAdapter(context, picList);
        photoGrid.setAdapter(photoAdapter);
        photoAdapter.setOnPhotoClickListener(new PhotoGridAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                pickPhotos();
            }
        });

        // Upload results come back to this activity through onUploadFinished.
        uploader = new PicUploader();
        uploader.setUploadCallback(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_add;
    }

    public void pickPhotos() {
        // 所需权限未全部授予时先申请权限
        boolean granted = true;
        for (String permission : getPermissions()) {
            // Every permission in getPermissions is checked, and one missing permission is enough
            // to request them all instead of opening the picker.
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {

            permissionRequester.requestPermissions();

        } else {
            // Opens the selector with the camera, at most 3 images, multi-select and the previous
            // picks, using request code 201, which onActivityResult matches.
            MultiImageSelector.create().showCamera(true).count(3).multi().origin(selectedPaths).start(this, 201);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result intent leaves the current photos unchanged.
        if (requestCode == 201 && data != null) {
            selectedPaths.clear();
            selectedPaths.addAll(data.getStringArrayListExtra("select_result"));

            // picList is rebuilt from the paths, so earlier entries and their uploaded URLs are
            // dropped. For example, two paths give two photo entries plus an add slot, and three
            // paths give no add slot.
            picList.clear();
            for (String s : selectedPaths) {
                SharePicEntry e = new SharePicEntry();
                e.pic = s;
                picList.add(e);
            }
            if (picList.size() < 3) {
                picList.add(new SharePicEntry());
            }

            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper consumes results for its own request code; any other result goes to the
        // superclass.
        if (permissionRequester.handleResult(requestCode, permissions, grantResults)) {
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionDenied() {

    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
    }

    @Override
    public void showPermissionRationale() {
        permissionRequester.showSettingsDialog(this, getString(R.string.open_Pic_str, getString(R.string.app_name)));
    }

    @Override
    public void onUploadStateChanged(SharePicEntry entry, Boolean isClicked) {

    }

    @Override
    public void onUploadFinished(final SharePicEntry entry, final String picUrl, final String thumbnail,
                                 final boolean isSuccess) {
        // Upload callbacks are moved to the UI thread because they touch picList, the toast and
        // the loading indicator.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (picList == null || picList.size() == 0) return;
                // On an empty URL the failed entry keeps an empty picWebUrl, so later callbacks in
                // this pass never find every photo uploaded and no form is sent.
                if (CommonUtils.isEmpty(picUrl)) {
                    ToastUtils.show("文件上传失败");
                    hideLoading();
                    return;
                }

                entry.picWebUrl = picUrl;
                entry.thumbnail = thumbnail;
                entry.uploaded = isSuccess;

                // 图片已不在列表中则忽略
                int entryIndex = picList.indexOf(entry);
                if (entryIndex < 0) return;
                picList.set(entryIndex, entry);

                // 判断是否都已经上传完成
                int picCount = picList.size();
                // This is the same pending test as on submit: a photo path with no web URL. The
                // trailing add slot has no pic and never blocks.
                boolean allUploaded = true;
                for (int i = 0; i < picCount; i++) {
                    SharePicEntry s = picList.get(i);
                    if (!CommonUtils.isEmpty(s.pic) && s != null && CommonUtils.isEmpty(s.picWebUrl)) {
                        allUploaded = false;
                        break;
                    }
                }

                // Each callback runs this check, so the form is submitted by whichever upload
                // finishes last.
                if (allUploaded) {
                    // 提交评价
                    submitEvaluation();
                }

            }
        });

    }

    @Override
    public int getRequestCode() {
        // Request code of the permission request, matched by the helper in handleResult.
        return DEFAULT_REQUEST_CODE;
    }
}
