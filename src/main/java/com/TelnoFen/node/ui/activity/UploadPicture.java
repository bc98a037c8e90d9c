package com.TelnoFen.node.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.util.ImageItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture helpers: a sampled decode for previews, and the upload of one picture file as a
 * multipart/form-data POST on a worker thread.
 */
public class UploadPicture {

    /**
     * Longest side, in pixels, that convertToBitmap decodes to at most.
     */
    static final int MaxSide = 800;

    /**
     * Receives the server's answer on the main thread, or null when the upload failed.
     */
    public interface OnUploadCallBack {
        void uploadCallBack(String response);
    }

    /**
     * Decodes the file halved as often as needed to fit MaxSide, so full camera photos do not
     * run out of memory. Null when the file cannot be decoded.
     */
    public static Bitmap convertToBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (side / sampleSize > MaxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Posts the file at item.getImagePath() to url and hands the answer to callBack on the main
     * thread.
     */
    public static void uploadByThread(Context context, final ImageItem item, final String url,
                                      final OnUploadCallBack callBack) {
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = upload(item.getImagePath(), url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.uploadCallBack(response);
                    }
                });
            }
        }).start();
    }

    /**
     * One form part named "file" holding the file's bytes. Any exception or an answer other than
     * 200 gives null.
     */
    static String upload(String path, String url) {
        String boundary = "----UploadPicture" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            File file = new File(path);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream body = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((n = body.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            body.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            AppLog.e("upload " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
