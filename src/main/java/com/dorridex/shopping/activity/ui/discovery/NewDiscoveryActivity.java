/*
 * Composes a discovery post for the category passed in the "data" extra, made of text and up to
 * nine pictures. picEntries backs the picture grid and ends with an empty placeholder entry while
 * fewer than nine are picked, and tapping the grid opens the picker. On submit, pending pictures
 * go through PicUploader, and when the last one finishes, publish sends the text, the category and
 * a JSON array of web URLs through AddressPresenter. logMessage handles the StringDataBean result
 * and closes the screen on success.
 */
package com.dorridex.shopping.activity.ui.discovery;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.adapter.PicGridAdapter;
import com.dorridex.shopping.activity.presenter.AddressPresenter;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.SharePicEntry;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.function.permission.PermissionCallback;
import com.dorridex.shopping.function.permission.PermissionHelper;
import com.dorridex.shopping.function.upload.PicUploader;

import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONArray;

public class NewDiscoveryActivity extends BaseActivity implements View.OnClickListener, PermissionCallback, PicUploader.UploadCallback {


    private PermissionHelper permissionHelper;
    private GridView gridView;
    private PicGridAdapter adapter;
    private TextView submitBtn;
    private EditText contentEdit;
    private ArrayList<SharePicEntry> picEntries = new ArrayList<>();
    private PicUploader picUploader;
    private AddressPresenter addressPresenter;
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private String tipsType = "";

    @Override
    public void initViews(Context context, View view) {
        // The policy is installed before detectFileUriExposure() is applied, so file:// URI checks stay off
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // The category passed by start; publish reads the extra again instead of using this field.
        tipsType = getIntent().getStringExtra("data");
        addressPresenter = new AddressPresenter();
        // Registers the presenter with the base activity; logMessage below reacts to a
        // StringDataBean result.
        addComponent(addressPresenter);
        gridView = (GridView) findViewById(R.id.gridview);
        submitBtn = (TextView) findViewById(R.id.subit_btn);
        contentEdit = (EditText) findViewById(R.id.edit_et);
        permissionHelper = new PermissionHelper(this, this);
    }

    @Override
    public void bindListeners() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(contentEdit.getText().toString())) {
                    ToastUtil.show("内容不能为空");
                    return;
                }
                showLoading();
                // Placeholder entries have no local path and are skipped, so with no pictures it
                // publishes at once; two pictures plus the placeholder start two uploads and
                // publishing waits for both.
                boolean needUpload = false;
                int size = picEntries.size();
                for (int i = 0; i < size; i++) {
                    SharePicEntry entry = picEntries.get(i);
                    if (!StringUtils.isEmpty(entry.pic) && entry != null && StringUtils.isEmpty(entry.picWebUrl)) {
                        picUploader.upload(entry);
                        needUpload = true;
                    }
                }
                if (!needUpload) {
                    publish();
                }
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int index = contentEdit.getSelectionStart() - 1;
                if (index > 0 && StringUtils.isEmoji(s.charAt(index))) {
                    contentEdit.getText().delete(index - 1, index + 1);
                    ToastUtil.show("不支持输入表情符号");
                }
            }
        });

    }

    private void publish() {
        // Also reached from onUploadFinished, so loading is shown again there.
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("content", contentEdit.getText().toString());
        params.put("tipsType", getIntent().getStringExtra("data"));
        // Entries without a local path are skipped, so [a, b, placeholder] posts ["urlA","urlB"]
        // once uploads have filled the URLs.
        JSONArray imgUrls = new JSONArray();
        for (SharePicEntry entry : picEntries) {
            if (StringUtils.isEmpty(entry.pic))
                continue;
            imgUrls.put(entry.picWebUrl);
        }
        params.put("imgUrls", imgUrls.toString());
        addressPresenter.post(ApiConstants.PUBLISH_DISCOVERY, params);
    }

    @Override
    public void logMessage(Object value) {
        if (value instanceof StringDataBean) {
            // Only a success result shows the toast and finishes the screen.
            if (((StringDataBean) value).isSuccess()) {
                ToastUtil.show("发表成功");
                finish();
            }
        }

    }

    @Override
    public void loadData() {
        // Starts with one empty entry so the grid shows an add slot before any picture is chosen.
        picEntries.add(new SharePicEntry());
        adapter = new PicGridAdapter(context, picEntries);
        gridView.setAdapter(adapter);
        adapter.setOnPhotoClickListener(new PicGridAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                selectImage();
            }
        });
        picUploader = new PicUploader();
        picUploader.setUploadCallback(this);
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_discovery_new;
    }

    @Override
    public int getRequestCode() {
        return DEFAULT_REQUEST_CODE;
    }

    @Override
    public void onPermissionGranted() {

    }

    public void selectImage() {
        if (!permissionHelper.hasPermissions()) {
            permissionHelper.requestPermissions();
        } else {
            // Up to nine pictures, with earlier picks preselected through selectedPaths; code 201
            // is matched in onActivityResult.
            MultiImageSelector.create()
                    .showCamera(true)
                    .count(9)
                    .multi()
                    .origin(selectedPaths)
                    .start(this, 201);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data rebuilds the list from the full selection; three paths give four
        // entries, nine give nine.
        if (requestCode == 201 && data != null) {
            selectedPaths.clear();
            selectedPaths.addAll(data.getStringArrayListExtra("select_result"));
            picEntries.clear();
            for (String path : selectedPaths) {
                SharePicEntry entry = new SharePicEntry();
                entry.pic = path;
                picEntries.add(entry);
            }
            // Keep an empty slot for adding more pictures while below the limit
            if(picEntries.size() < 9){
                picEntries.add(new SharePicEntry());
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The category travels under the "data" key that initViews and publish read.
     */
    public static void start(Context context, String tipsType) {
        Intent intent = new Intent(context, NewDiscoveryActivity.class);
        intent.putExtra("data", tipsType);
        context.startActivity(intent);
    }

    @Override
    public void onUploadFinished(final SharePicEntry entry, final String picWebUrl, final String thumbnail, final boolean uploaded) {
        // Same completion tracking as the header upload, except that the last finished upload
        // calls publish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (picEntries == null || picEntries.size() == 0)
                    return;
                if (StringUtils.isEmpty(picWebUrl)) {
                    ToastUtil.show("文件上传失败");
                    hideLoading();
                    return;
                }
                entry.picWebUrl = picWebUrl;
                entry.thumbnail = thumbnail;
                entry.uploaded = uploaded;
                int index = picEntries.indexOf(entry);
                if (index < 0) return;
                picEntries.set(index, entry);
                boolean allUploaded = true;
                for (int i = 0; i < picEntries.size(); i++) {
                    SharePicEntry entryi = picEntries.get(i);
                    if (!StringUtils.isEmpty(entryi.pic) && entryi != null && StringUtils.isEmpty(entryi.picWebUrl)) {
                        allUploaded = false;
                        break;
                    }
                }
                if (allUploaded) {
                    publish();
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that belong to the helper's own request stop here; any others go to the base
        // class.
        if (permissionHelper.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    }

    @Override
    public void onPermissionDenied() {
        permissionHelper.showSettingsDialog(this, getString(R.string.open_Pic_str, getString(R.string.app_name)));
    }

    @Override
    public void onUploadStateChanged(SharePicEntry sharePicEntry, Boolean status) {

    }
}
