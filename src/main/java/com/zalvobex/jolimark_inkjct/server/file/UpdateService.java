/*
 * Downloads an update APK into a given folder and reports progress. When a static listener is set,
 * progress goes to it; otherwise a progress notification is shown, and once complete, tapping it
 * opens the installer. Each start command begins a download unless one is running. Every end path
 * clears downloading and calls stopSelf, and onDestroy cancels the downloader and clears the
 * listener.
 */
package com.zalvobex.jolimark_inkjct.server.file;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;

import app.net.request.DownloadListener2;
import app.net.request.FileDownloader;
import app.util.NotificationHelper;
import app.util.SystemUtils;

import java.io.File;

public class UpdateService extends Service {

    /**
     * 下载管理类
     */
    private FileDownloader downloader;
    /**
     * Static, so shared across service instances; when set, notification 10 is cancelled instead
     * of updated.
     */
    static DownloadListener2 listener;
    /**
     * Throttles notification updates; reset to 0 for each download.
     */
    private int lastPercent = 0;
    private NotificationManager notificationManager;
    /**
     * Set before the download starts and cleared on complete, error or a handled cancel.
     */
    boolean downloading = false;


    private void downloadApk(String path, String localPath) {
        try {
            lastPercent = 0;
            // Takes the text after the last separator, so a path ending in /files/new.apk is saved
            // as new.apk; an old file of that name is removed first.
            String downloadFileName = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
            final File saveFile = new File(localPath, downloadFileName);
            if (saveFile.exists()) {
                saveFile.delete();
            }

            downloading = true;
            downloader = new FileDownloader(saveFile, new DownloadListener2() {
                @Override
                public void onDownloadComplete(int what, File file) {
                    SystemUtils.logDebug("APK下载完成: " + file.getAbsolutePath());
                    downloading = false;
                    if (listener != null) {
                        listener.onDownloadComplete(what, file);
                        notificationManager.cancel(10);
                    } else {
                        showProgress("下载完成", file, 100, 100);
                    }
                    stopSelf();
                }

                @Override
                public void onProgress(int what, long progress, long size) {
                    // Float division keeps the fraction: 512 of 2048 bytes gives 25.
                    int percent = (int) (((float) progress / size) * 100);
                    if (listener != null) {
                        listener.onProgress(what, percent, 100);
                        notificationManager.cancel(10);
                    } else if (percent > lastPercent) {
                        // Storing one above the shown value means that after showing 25 the next
                        // update waits for 27.
                        lastPercent = percent + 1;
                        showProgress("下载中...", saveFile, percent, 100);
                    }
                }

                @Override
                public void onError(int what, int responseCode, String message) {
                    SystemUtils.logDebug("APK下载失败: " + message);
                    downloading = false;
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }
                    if (listener != null) {
                        listener.onError(what, responseCode, message);
                    } else {
                        // Size 0 keeps the install action off this notification.
                        showProgress("下载失败...", saveFile, 0, 0);
                    }
                    notificationManager.cancel(10);
                    stopSelf();
                }

                @Override
                public void onCancel(int what, int responseCode, String message) {
                    SystemUtils.logDebug("取消下载: " + downloading);
                    // A cancel that arrives after complete or error has cleared the flag does
                    // nothing.
                    if (!downloading) return;
                    downloading = false;
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }
                    notificationManager.cancel(10);
                    stopSelf();
                }
            }, 1000);
            downloader.download(path);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Builds a tap action that opens the file as an Android package archive.
     */
    private PendingIntent createInstallIntent(File saveFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        // From Android N a file Uri cannot be shared with another app, so a FileProvider content
        // Uri with a read grant is used; the authority must match the app's declared provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(getBaseContext(), "com.zalvobex.jolimark_inkjct.provider", saveFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(saveFile);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showProgress(String tip, File saveFile, int percent, int size) {

        PendingIntent pendingIntent;
        // Attaches the installer only when size is positive and percent reached it, as with 100 of
        // 100; 0 of 100 and 0 of 0 get an empty intent.
        if (size > 0 && percent >= size) {
            pendingIntent = createInstallIntent(saveFile);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationHelper.getInstance(this).updateProgressNotification(tip, percent, size, pendingIntent);
    }

    /**
     * 设置下载监听器
     */
    public static void setListener(DownloadListener2 listener) {
        // Replaces any earlier listener; onDestroy resets it to null.
        UpdateService.listener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The download callbacks all use this, so it must exist before any download starts.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no paths, so the service stops and asks not to be recreated.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        startForeground(10000, NotificationHelper.getInstance(this)
                .buildUpgradeNotification(new Intent(this, MainActivity.class),
                        R.drawable.ic_launcher).build());
        stopForeground(true);
        // Shows 0 of 100; the null file is never used on this path.
        showProgress("升级中...", null, 0, 100);
        String path = intent.getStringExtra("filePath");
        String savePath = intent.getStringExtra("savePath");
        // A repeat start during a download ignores the new paths.
        if (!downloading) {
            downloadApk(path, savePath);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (downloader != null) {
            downloader.cancelDownload();
        }
        super.onDestroy();
        stopForeground(true);
        // Clears the static reference so it does not outlive this service.
        listener = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
