/*
 * Runnable that downloads an image over HTTP, decodes it and writes it as a full-quality JPEG into
 * the public Pictures folder, then asks the media scanner to index the file. Each outcome is
 * reported to ImageSaveListener on the thread that runs the task, so callers must switch threads
 * before touching views.
 */
package com.dorridex.shopping.function.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片并保存到相册目录（Pictures），在后台线程中运行
 */
public class ImageSaveTask implements Runnable {

    private Context context;
    private String url;
    private ImageSaveListener listener;

    public ImageSaveTask(Context context, String url, ImageSaveListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            Bitmap bmp;
            InputStream in = conn.getInputStream();
            try {
                // The stream and the connection are both released in the finally block, even if
                // decoding throws.
                bmp = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                conn.disconnect();
            }
            // A response that cannot be decoded as an image yields null and counts as a failure.
            if (bmp == null) {
                listener.onFailed();
                return;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                listener.onFailed();
                return;
            }
            // The name uses the current time in milliseconds, so successive saves get distinct
            // files.
            File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            // This broadcast makes the new file show up in gallery apps.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            listener.onSaved(bmp);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed();
        }
    }
}
