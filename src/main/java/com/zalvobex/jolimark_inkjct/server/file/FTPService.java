/*
 * Runs a local HTTP file server that Wi-Fi broadcasts start and stop, and builds URLs for fetching
 * files, images and PDFs from it. onCreate registers the receiver, creates the server without
 * starting it, and schedules a one-time purge of files older than twelve hours. The start, stop
 * and error methods share serverRunning and httpServer under the service monitor. A failed start
 * drops the server and retries on the next port three seconds later.
 */
package com.zalvobex.jolimark_inkjct.server.file;
import app.net.Hosts;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;

import app.core.lib.net.server.HttpServer;
import app.util.NotificationHelper;
import app.util.SharedPrefs;
import app.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FTPService extends Service {

    /**
     * Shared by the cleanup task and the restart retries; onDestroy sets it to null, which a
     * pending retry checks.
     */
    private ScheduledThreadPoolExecutor scheduler;
    /**
     * Touched only under the service monitor; it stops startServer from starting twice.
     */
    private boolean serverRunning = false;

    private WifiStateReceiver wifiReceiver;

    /**
     * Static, so the URL builders and later service instances in the process see the port after
     * retries have raised it.
     */
    private static int port = Hosts.getInt("port.files", 13500);
    private HttpServer httpServer;

    @Override
    public void onCreate() {
        super.onCreate();
        registerWifiReceiver();
        createServer();
        scheduleCleanup();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Promotes the service with notification id 1000, then at once leaves the foreground and
        // removes that notification; START_STICKY asks the system to recreate the service if it is
        // killed.
        startForeground(1000, NotificationHelper.getInstance(this)
                .buildPrintNotification(new Intent(this, FTPService.class),
                        new Intent(this, MainActivity.class),
                        R.drawable.ic_launcher).build());
        stopForeground(true);
        return START_STICKY;
    }

    /**
     * 定时清理作业
     */
    private void scheduleCleanup() {
        if (scheduler == null) {
            scheduler = new ScheduledThreadPoolExecutor(2);
        }
        // Runs once, 100 ms after onCreate, not periodically.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from folder lookup or deletion is swallowed, and the folders
                    // not yet cleaned are skipped.
                    FolderManager folderManager = FolderManager.getInstance(SharedPrefs.getInstance().getStringDefault("user_folder", "0000"));
                    String fileFolder = folderManager.getFtpFolder(FolderType.FILE);
                    /**
                     * 删除12小时前收到的文件
                     */
                    deleteExpiredFiles(fileFolder);
                    String pdfFolder = folderManager.getFtpFolder(FolderType.PDF);
                    deleteExpiredFiles(pdfFolder);
                    String bookletFolder = folderManager.getFtpFolder(FolderType.BOOKLET);
                    deleteExpiredFiles(bookletFolder);
                    String tempFolder = folderManager.getTempShareFolder();
                    deleteExpiredFiles(tempFolder);
                } catch (Exception exception) {

                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    private void createServer() {
        httpServer = new HttpServer(port);
    }

    /**
     * For a directory, it visits each entry last modified over 12 hours ago: old files are deleted
     * and old subdirectories searched in turn, but directories are never deleted. A plain file
     * path is deleted with no age check, and a missing path does nothing.
     */
    private void deleteExpiredFiles(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file1 = files[i];
                // 1000 * 3600 * 12 is 43,200,000 ms, within int range; a file modified 13 hours
                // ago qualifies, one from 11 hours ago is kept.
                if (System.currentTimeMillis() - file1.lastModified() > 1000 * 3600 * 12) {
                    deleteExpiredFiles(file1.getAbsolutePath());
                }
            }
        } else {
            if (file.exists()) {
                SystemUtils.logDebug("delete: " + path);
                file.delete();
            }
        }
    }

    /**
     * Uri.encode escapes the whole path, so docs/a b.pdf becomes fileName=docs%2Fa%20b.pdf; the
     * image and PDF builders differ only in the /img and /pdf paths.
     */
    public static String getFileUrl(String ip, String path) {
        return "http://" + ip + ":" + port + "/file?fileName=" + Uri.encode(path);
    }

    public static String getImageUrl(String ip, String path) {
        return "http://" + ip + ":" + port + "/img?fileName=" + Uri.encode(path);
    }

    public static String getPdfUrl(String ip, String path) {
        return "http://" + ip + ":" + port + "/pdf?fileName=" + Uri.encode(path);
    }

    /**
     * Shutting down and nulling the scheduler makes a queued retry return. httpServer is nulled
     * too, so the final stopServer only clears the flag and logs.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        stopForeground(true);
        synchronized (this) {
            if (scheduler != null) {
                scheduler.shutdownNow();
                scheduler = null;
            }
            if (httpServer != null) {
                httpServer.stop();
                httpServer = null;
            }
        }
        unregisterReceiver(wifiReceiver);
        stopServer();
    }


    /**
     * The server is started only from these Wi-Fi callbacks, not from onCreate.
     */
    private void registerWifiReceiver() {

        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * Does nothing if httpServer is null, as between an error and its retry, or if the server is
     * already running; a start IOException goes to onServerError.
     */
    private synchronized void startServer() {
        if (httpServer != null) {
            if (serverRunning) {
                SystemUtils.logWarn("服务已经启动");
            } else {
                try {
                    httpServer.start();
                    serverRunning = true;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    onServerError(ioe);
                }
            }
        }
    }

    /**
     * Keeps the httpServer object, so a later startServer calls start on the same instance.
     */
    private synchronized void stopServer() {
        SystemUtils.logWarn("stopServer");
        serverRunning = false;
        if (httpServer != null) {
            httpServer.stop();
        }
    }


    /**
     * From 13500, a failure on 13505 still schedules 13506, and a failure on 13506 stops the
     * service, so seven ports are tried in all.
     */
    public synchronized void onServerError(Exception e) {
        SystemUtils.logWarn("服务运行异常: " + port);
        e.printStackTrace();
        serverRunning = false;
        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
        }
        if (port > 13505) {
            stopSelf();
            return;
        }
        // Runs on the scheduler thread but locks the same monitor as the synchronized methods.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (FTPService.this) {
                    if (scheduler == null) return;
                    port = port + 1;
                    SystemUtils.logWarn("重启FTP: " + port);
                    createServer();
                    startServer();
                }
            }
        }, 3000, TimeUnit.MILLISECONDS);
    }


    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // Reads -1 when the extra is absent; that value and the enabling or disabling
                // states fall through the switch with no effect.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                SystemUtils.logDebug("wifiState= " + wifiState);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        startServer();
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        stopServer();
                        break;
                }

            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) return;
                NetworkInfo.State state = networkInfo.getState();
                SystemUtils.logDebug("state= " + state);
                if (state == NetworkInfo.State.CONNECTED) {
                    // A connection with no Wi-Fi info or an empty SSID leaves the server as it is.
                    WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    if (wifiInfo == null) return;
                    if (TextUtils.isEmpty(wifiInfo.getSSID())) return;
                    startServer();
                } else if (state == NetworkInfo.State.DISCONNECTING || state == NetworkInfo.State.DISCONNECTED) {
                    stopServer();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
