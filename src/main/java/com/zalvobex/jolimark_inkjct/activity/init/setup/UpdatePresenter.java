/*
 * Checks for a new app version, downloads it through UpdateService and installs it, and also saves
 * share details from a separate response. checkVersion posts the current version name with request
 * code 100, and a nonempty result is kept as the download URL and shown to the view. startUpdate
 * starts UpdateService with that URL and registers this presenter as its static listener.
 * Progress, completion and errors then come back here until stopUpdate or detachListener clears
 * the listener. Responses with code 1 carry a share title, a share URL and a consumables value,
 * which are stored through ShareInfoRepo.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.net.request.DownloadListener2;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.server.file.UpdateService;
import app.util.FileUtil;
import app.util.SystemUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePresenter extends BasePresenter<UpdateView, ShareInfoSource> implements DownloadListener2 {
    /**
     * Kept so that stopUpdate can stop the same service; null until startUpdate runs.
     */
    Intent serviceIntent;
    /**
     * Set only by a successful version check; startUpdate passes it on as is, so it is null if no
     * check has succeeded.
     */
    String downloadUrl;

    public UpdatePresenter(Context context) {
        super(context);
    }

    @Override
    public void attachView(UpdateView view) {
        super.attachView(view);
        model = new ShareInfoRepo();
    }

    public void detachListener() {
        UpdateService.setListener(null);
    }

    @Override
    public void onResponse(int requestCode, int status, String result) {
        super.onResponse(requestCode, status, result);
        // Only status 1 is handled here; other statuses get only the base class handling.
        if (status == 1) {
            if (requestCode == 1) {
                try {
                    // optString turns missing fields into empty strings, so only malformed JSON
                    // skips the save.
                    JSONObject obj = new JSONObject(result);
                    String shareTitle = obj.optString("title");
                    String url = obj.optString("shareUrl");
                    String key = obj.optString("BuyConsumables");
                    model.saveShareInfo(key, url, shareTitle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 100) {
                // An empty result keeps the previous download URL and shows nothing.
                if (!TextUtils.isEmpty(result)) {
                    downloadUrl = result;
                    if (getView() != null) {
                        getView().showDownloadUrl(result);
                    }
                }
            }
        }
    }

    /**
     * 检查版本
     */
    public void checkVersion() {
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("Ver", SystemUtils.getVersionName(getContext()));
        // The version name is sent with Type 1; the server's answer arrives in onResponse under
        // request code 100.
        map.put("Type", 1);
        postRequest("/imc/sys/CheckAppVersion", map, 100, false);
    }

    public SBInfo loadSavedDevice() {
        // Reads the device stored in preferences through a new DeviceDataModel, since this
        // presenter's model only saves share details.
        DeviceDataModel d = new DeviceDataModel();
        return d.loadDeviceInfo();
    }

    public void startUpdate() {
        // The listener is static on UpdateService and is set before the service starts, so the
        // service's first callbacks reach this presenter.
        UpdateService.setListener(this);
        serviceIntent = new Intent(getContext(), UpdateService.class);
        serviceIntent.putExtra("filePath", downloadUrl);
        serviceIntent.putExtra("savePath", FileUtil.getDownloadDir(getContext()).getAbsolutePath());
        // From Android 8.0 the service is started as a foreground service; earlier versions use
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().startForegroundService(serviceIntent);
        } else {
            getContext().startService(serviceIntent);
        }
    }

    public void stopUpdate() {
        // The listener is cleared first so that no callback arrives while stopping; stopService is
        // skipped if startUpdate never ran.
        UpdateService.setListener(null);
        if (serviceIntent != null) {
            getContext().stopService(serviceIntent);
        }
    }

    @Override
    public void onProgress(int taskId, long currentBytes, long totalBytes) {
        if (getView() == null) {
            return;
        }
        getView().showProgress(taskId, currentBytes, totalBytes);
    }

    @Override
    public void onDownloadComplete(int taskId, File filePath) {
        if (getView() == null) {
            return;
        }
        // Reports 100 of 100 so the view shows completion before the installer opens.
        getView().showProgress(taskId, 100, 100);
        SystemUtils.installApk(getContext(), filePath.getAbsolutePath());
    }

    @Override
    public void onError(int id, int state, String message) {
        if (getView() == null) {
            return;
        }
        // A progress of -1 of -1 tells the view the download failed.
        getView().showProgress(id, -1, -1);
    }

    /**
     * A cancel is ignored, so the view keeps its last progress.
     */
    @Override
    public void onCancel(int id, int state, String message) {
    }

    @Override
    public void detachView() {
        super.detachView();


    }
}
