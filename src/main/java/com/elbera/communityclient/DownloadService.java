/*
 * Downloads the file at the start intent's "url" extra on a background thread with OkHttp, then
 * posts the result to the main thread, which either launches the package installer or shows a
 * failure toast. The blocking network and disk work stays off the main thread, while toasts and
 * startActivity run through mainHandler on the main looper. Each request ends with stopSelf using
 * its own startId, so the service stops only once the most recent start has finished.
 */
package com.elbera.communityclient;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the APK at the "url" extra into the app's download directory and then opens the
 * system installer on it. Stops itself when the download is over.
 */
public class DownloadService extends Service {
    /**
     * One client shared by every download started on this service instance.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper so the result runnable runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or an empty url ends this start at once, without a thread or a toast.
        final String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null || url.length() == 0) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
        // Blocking call and file copy run on a plain thread; nothing here cancels it if the
        // service is destroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = download(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            install(file);
                        } else {
                            Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                        // Using this request's startId keeps the service alive if a newer download
                        // was started meanwhile.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // The system will not restart the service after killing it, so an interrupted download is
        // not resumed.
        return START_NOT_STICKY;
    }

    /**
     * @return the downloaded file, or null when the download failed
     */
    private File download(String url) {
        // getExternalFilesDir returns null when external storage is unavailable, hence the
        // internal "Download" folder fallback.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(getFilesDir(), "Download");
        }
        dir.mkdirs();
        // The name is the URL's last path segment, e.g. ".../app-2.apk" gives "app-2.apk". Any
        // name not ending in ".apk", or a URL with no path segment, becomes "update.apk", and an
        // existing file of that name is overwritten.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || !name.endsWith(".apk")) {
            name = "update.apk";
        }
        File file = new File(dir, name);
        Response response = null;
        try {
            response = client.newCall(new Request.Builder().url(url).build()).execute();
            // A non-2xx response counts as failure before any file is created.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            InputStream in = response.body().byteStream();
            // Copies in 8 KB chunks; out is closed in finally even when a read or write throws.
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file before reporting failure.
            file.delete();
            return null;
        } finally {
            // Closed on every path, including early returns, to release the connection.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Opens the system installer on the APK.
     */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Starting an activity from a service context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
