/*
 * Uploads the local file named by entry.pic to the file-upload endpoint and reports the outcome
 * through UploadCallback. Each call first reports uploading as true. When the request ends, it
 * reports false, then calls onUploadFinished with the server URL, the thumbnail and whether the
 * URL is non-empty. All uploads share one HttpClient and one callback, so the entry argument is
 * what tells concurrent results apart.
 */
package com.dorridex.shopping.function.upload;

import com.dorridex.shopping.activity.net.ErrorCallback;
import com.dorridex.shopping.activity.net.HttpClient;
import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.bean.SharePicEntry;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import org.json.JSONObject;

import java.io.File;

/**
 * 上传图片的本地文件（entry.pic），结果交给 UploadCallback：网址为空表示失败
 */
public class PicUploader {

    public interface UploadCallback {
        /**
         * 开始上传时为 true，结束时为 false
         */
        void onUploadStateChanged(SharePicEntry entry, Boolean uploading);

        void onUploadFinished(SharePicEntry entry, String picWebUrl, String thumbnail, boolean uploaded);
    }

    private final HttpClient httpClient = new HttpClient();
    /**
     * May be null; uploads still run, but nothing is reported.
     */
    private UploadCallback uploadCallback;

    public void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    public void upload(final SharePicEntry entry) {
        if (uploadCallback != null) {
            uploadCallback.onUploadStateChanged(entry, true);
        }
        httpClient.upload(ApiConstants.FILE_UPLOAD_URL, new File(entry.pic), new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                String url = "";
                String thumbnail = "";
                if (value != null && value.isSuccess() && value.getData() != null) {
                    try {
                        // data is a JSON string, and optString gives an empty string for a missing
                        // key; for example, an object with only url set yields that url and an
                        // empty thumbnail.
                        JSONObject data = new JSONObject(value.getData());
                        url = data.optString("url");
                        thumbnail = data.optString("thumbnail");
                    } catch (Exception e) {
                        // Data that cannot be parsed counts as a failure.
                        url = "";
                    }
                }
                finish(entry, url, thumbnail);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // A network error reports the same empty result as a failed parse.
                finish(entry, "", "");
            }
        });
    }

    private void finish(SharePicEntry entry, String url, String thumbnail) {
        if (uploadCallback != null) {
            uploadCallback.onUploadStateChanged(entry, false);
            // Success depends on the URL alone: an empty thumbnail with a non-empty URL still
            // counts as uploaded.
            uploadCallback.onUploadFinished(entry, url, thumbnail, url.length() > 0);
        }
    }
}
