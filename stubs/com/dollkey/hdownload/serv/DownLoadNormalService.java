package com.dollkey.hdownload.serv;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the download library's download service: not the real library; downloads the "apk"
 * URL on a background thread into <external or internal files dir>/download/<last path segment>,
 * then stops.
 */
public class DownLoadNormalService extends Service {
    private static final String TAG = "DownLoadNormalService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent != null ? intent.getStringExtra("apk") : null;
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "no apk url");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(() -> {
            try {
                File file = download(url);
                Log.d(TAG, "downloaded " + url + " to " + file + " (" + file.length() + " bytes)");
            } catch (Exception e) {
                Log.e(TAG, "download failed " + url + ": " + e);
            } finally {
                stopSelf(startId);
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    private File download(String url) throws Exception {
        File root = getExternalFilesDir(null);
        File dir = new File(root != null ? root : getFilesDir(), "download");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("can't create " + dir);
        }
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(dir, TextUtils.isEmpty(name) ? "download.apk" : name);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
        return file;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
