/*
 * Receives a download's progress and its one outcome, completion, error or cancellation, keyed by
 * task id.
 */
package app.net.request;

import java.io.File;

public interface DownloadListener2 {
    void onDownloadComplete(int taskId, File file);

    void onProgress(int taskId, long current, long total);

    void onError(int taskId, int code, String message);

    void onCancel(int taskId, int code, String message);
}
