/*
 * Downloads a URL into a target file on a shared OkHttp client and reports progress and one
 * outcome to a DownloadListener2 on the main thread. The response callback streams the body into
 * the file, sending a progress message per chunk, then posts a DownloadResultNotifier;
 * cancelDownload() posts a cancel notice. The volatile finished flag, reset at each start, lets
 * only the first notifier that runs reach the listener.
 */
package app.net.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {

    private static OkHttpClient httpClient;
    private File targetFile;
    private DownloadListener2 listener;
    private Call call;
    private int taskId = 0;
    private volatile boolean finished = false;

    public FileDownloader(File targetFile, DownloadListener2 listener) {
        this(targetFile, listener, 0);
    }

    public FileDownloader(File targetFile, DownloadListener2 listener, int taskId) {
        this.targetFile = targetFile;
        this.taskId = taskId;
        this.listener = listener;
    }

    static {
        // 30 * 10_00 = 30,000 ms, so 30 s connect and read timeouts with retry; no cookie jar or
        // auth header is set.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30 * 10_00, TimeUnit.MILLISECONDS);
        builder.readTimeout(30 * 10_00, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(true);
        httpClient = builder.build();
    }

    private void startDownload(String url) {
        SystemUtils.logDebug("下载url= " + url);
        Request request = new Request.Builder()
                .url(url)
                .build();

        finished = false;
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return; // cancelDownload has told the listener already
                progressHandler.post(new DownloadResultNotifier("x", 0));
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[4096];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // contentLength() is -1 when the length is unknown, and that -1 is passed on
                    // as total in every progress report.
                    long total = response.body().contentLength();
                    long current = 0;
                    is = response.body().byteStream();
                    // An existing file is deleted and reopened by FileOutputStream; a missing one
                    // is created first, and failure ends the download with code -10 before any
                    // bytes are read.
                    if (targetFile.exists()) {
                        targetFile.delete();
                    } else {
                        if (!targetFile.createNewFile()) {
                            progressHandler.post(new DownloadResultNotifier("文件创建失败,请检查应用是否有存储权限", -10));
                            return;
                        }
                    }
                    fos = new FileOutputStream(targetFile);
                    while ((len = is.read(buf)) != -1) {
                        current += len;
                        fos.write(buf, 0, len);
                        // Progress messages and the final notifier share the main-looper queue in
                        // order, so each report arrives before the outcome.
                        Message.obtain(progressHandler, 100, new Long[]{current, total}).sendToTarget();
                    }
                    fos.flush();
                    // The body is written whatever the status; the notifier then maps a non-200
                    // code, e.g. 404, to onError with -2.
                    progressHandler.post(new DownloadResultNotifier("下载完成", response.code()));
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!call.isCanceled())
                        progressHandler.post(new DownloadResultNotifier("x", response.code()));
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Does nothing before download() is called; onCancel is delivered only if no other outcome has
     * set finished first.
     */
    public void cancelDownload(){
        SystemUtils.logDebug("cancelDownLoad:");
        if (call!=null){
            call.cancel();
            progressHandler.post(new DownloadResultNotifier("下载已取消", -3));
        }
    }

    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (listener != null) {
                    Long[] arr = (Long[]) msg.obj;
                    listener.onProgress(taskId, arr[0], arr[1]);
                }
            }
        }
    };

    /**
     * 返回结果
     */
    class DownloadResultNotifier implements Runnable {

        private String message;
        private int code;

        public DownloadResultNotifier(String message, int code) {
            this.message = message;
            this.code = code;
        }

        /**
         * body "x" gives onError -1, -10 gives onError with its message, -3 gives onCancel, other
         * non-200 codes give onError -2, and 200 gives onDownloadComplete. The listener is called
         * without a null check, so it must be set.
         */
        @Override
        public void run() {
            if (finished) return;
            finished = true;
            if ("x".equals(message)) {
                listener.onError(taskId, -1, "请求网络失败");
            } else if (code == -10) {
                listener.onError(taskId, code, message);
            } else if (code == -3) {
                listener.onCancel(taskId, code, message);
            } else if (code != 200) {
                listener.onError(taskId, -2, "服务器维护中");
            } else
                listener.onDownloadComplete(taskId, targetFile);
        }
    }

    public void download(String url) {
        startDownload(url);
    }
}
