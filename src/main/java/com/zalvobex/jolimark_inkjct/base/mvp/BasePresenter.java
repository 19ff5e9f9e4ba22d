package com.zalvobex.jolimark_inkjct.base.mvp;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.bean.MyConstants;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.net.Hosts;
import app.net.request.ApiCallback;
import app.net.request.ApiClient;
import app.net.request.ApiRequest;
import app.socket.SocketListener;
import app.socket.TcpConnection;
import app.util.SharedPrefs;

/**
 * Base of the presenters: the attached view, the context and the model.
 */
public abstract class BasePresenter<V, M> implements ApiCallback {
    protected Context context;
    protected M model;
    private WeakReference<V> viewRef;

    public BasePresenter(Context context) {
        this.context = context;
    }

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    protected V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    protected Context getContext() {
        return context;
    }

    public M getModel() {
        return model;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onBackPressed() {
    }

    public void onDestroy() {
    }

    // hosts: cloud and printer helpers ------------------------------------------------------------
    // Kept names (one each; subclasses' synonyms are pointed here):
    //   cloud:   postRequest(path, params, code[, showLoading]) / postRequest(path, code, showLoading)
    //            (= request, requestUserData, submit, sendRequest(path,..), postRequestWithFlag, loadUrl),
    //            executeRequest(ApiRequest, ApiCallback), getToken() (= getUserToken), getBaseUrl()
    //   hooks:   onResponse(int code, int status, String data) (= onRequestSuccess, onRequestResult,
    //            onDataReceived, onRequestStatus), onFailure(int code, String msg) (= onRequestFailed,
    //            onRequestError), raw JSON: ApiCallback's onSuccess(int, JSONObject, ApiRequest) and
    //            onFailure(int, int, String, ApiRequest) (= onResult, onRequestSuccess/onRequestError(.., ApiRequest))
    //   printer: setTcpHost(ip) (= setHost, setDeviceIp, setTargetIp), setHandshakeData(json) (= setLoginCommand,
    //            updateHandshakeData, setInitRequest, setCommand), sendTcpCommand(json) (= sendCommand,
    //            sendTcp, sendTcpData, sendRequest(json[, bool]), startSocket), connectTcp(ip), closeTcp()
    //            (= resetSocket), isTcpConnected() (= isConnected), getTcpIp() (= getConnectedIp)
    //   hooks:   onTcpData(TcpDataInfo) (= onTcpDataReceived, onTcpResponse, onDataResult), onTcpConnectFailed()
    //            (= onTcpFailed)
    // The /imc envelope is {"Status":1,"Message":"","Data":...}: status 1 hands Data on, any other status the
    // Message; STATUS_TOKEN_INVALID (401) sends the view to goMainForLocal() and ends in onFailure(code, Message).

    public static final int STATUS_TOKEN_INVALID = 401;

    public String getBaseUrl() {
        return Hosts.get("host.api", MyConstants.GET_BASE_URL);
    }

    public String getToken() {
        return SharedPrefs.getInstance().getString(MyConstants.ACCESSTOKEN);
    }

    public void postRequest(String path, int code, boolean showLoading) {
        postRequest(path, null, code, showLoading);
    }

    public void postRequest(String path, Map<String, Object> params, int code) {
        postRequest(path, params, code, true);
    }

    public void postRequest(String path, Map<String, Object> params, int code, boolean showLoading) {
        ApiRequest request = new ApiRequest(code, path, params == null ? new HashMap<String, Object>() : params, ApiRequest.HttpMethod.POST);
        request.setBaseUrl(getBaseUrl());
        if (showLoading && getView() instanceof BaseView) {
            ((BaseView) getView()).showLoading();
            loadingCodes.add(code);
        }
        executeRequest(request, this);
    }

    public void executeRequest(ApiRequest request, ApiCallback callback) {
        if (request.getTag() == null) {
            request.setTag(getContext());
        }
        new ApiClient(callback).send(request);
    }

    private final Set<Integer> loadingCodes = new HashSet<>();

    private void endLoading(int code) {
        if (loadingCodes.remove(code) && getView() instanceof BaseView) {
            ((BaseView) getView()).dismissLoading();
        }
    }

    /** Success hook: the request code, the envelope's Status and its Data (or Message when Status is not 1). */
    public void onResponse(int code, int status, String data) {
    }

    /** Failure hook: no answer, HTTP error or unreadable reply. */
    public void onFailure(int code, String msg) {
    }

    @Override
    public void onSuccess(int code, JSONObject result, ApiRequest request) {
        endLoading(code);
        int status = result.optInt("Status", -1);
        String data = status == 1 ? result.optString("Data") : result.optString("Message");
        if (status == STATUS_TOKEN_INVALID) {
            if (getView() instanceof BaseView) {
                ((BaseView) getView()).goMainForLocal();
            }
            onFailure(code, data);
            return;
        }
        onResponse(code, status, data);
    }

    @Override
    public void onFailure(int code, int httpCode, String msg, ApiRequest request) {
        endLoading(code);
        onFailure(code, msg);
    }

    @Override
    public void onProgress(int code, long current, long total, ApiRequest request) {
    }

    private SocketListener tcpListener;

    private TcpConnection tcp() {
        TcpConnection tcp = TcpConnection.getInstance(getContext().getApplicationContext());
        if (tcpListener == null) {
            tcpListener = new SocketListener() {
                @Override
                public void onConnected(boolean isRetry) {
                }

                @Override
                public void onStatusChanged(TcpDataInfo.TCP status) {
                    if (status == TcpDataInfo.TCP.DIS_CONNECTED) {
                        onTcpConnectFailed();
                    }
                }

                @Override
                public void onMessage(TcpDataInfo tcpData) {
                    onTcpData(tcpData);
                }

                @Override
                public void onAppUpdate(String data) {
                }
            };
        }
        tcp.setListener(tcpListener);
        return tcp;
    }

    public void setTcpHost(String ip) {
        TcpConnection tcp = tcp();
        if (ip != null && !ip.equals(tcp.getHost())) {
            tcp.disconnect();
        }
        tcp.setHost(ip);
    }

    /** The login/status packet sent on connect and as the heartbeat. */
    public void setHandshakeData(String data) {
        tcp().setHeartbeat(data);
    }

    /** Sends at once when connected; otherwise queues it and connects to the host (unless a connect is under way), which sends the queue. */
    public void sendTcpCommand(String data) {
        TcpConnection tcp = tcp();
        if (tcp.getHost() == null) tcp.setHost(getCurrentDevice().getIp()); // print: no host set yet: the printer chosen last
        if (!tcp.send(data) && !tcp.isConnecting()) {
            tcp.connect(false, null);
        }
    }

    public void connectTcp(String ip) {
        setTcpHost(ip);
        tcp().connect(false, null);
    }

    public void closeTcp() {
        tcp().destroy();
        tcpListener = null;
    }

    public boolean isTcpConnected() {
        return tcp().isConnected();
    }

    public String getTcpIp() {
        return tcp().getHost();
    }

    /** Reply hook: a JSON reply of the printer (cmd + 8000). */
    protected void onTcpData(TcpDataInfo data) {
    }

    /** Failure hook: the printer could not be reached (after the retries). */
    protected void onTcpConnectFailed() {
    }
    // end hosts

    // home: the state, retry budget and timer of a printer command (DeviceConfigPresenter)
    protected int maxRetry;
    private int commandState;

    public int getState() {
        return commandState;
    }

    public void setState(int state) {
        commandState = state;
    }

    /** Whether an unanswered printer command is tried again (the connection's own retries). */
    public boolean shouldRetry() {
        return maxRetry > 0;
    }

    /** Stops the pending attempts of the last printer command. */
    public void restartTcp() {
        tcp().restart();
    }
    // end home
    // files
    /** A new empty folder of the type in the file store (a new empty .pdf file for PDF), at the first free index. */
    protected String getFolderPath(com.zalvobex.jolimark_inkjct.server.file.FolderType type) {
        com.zalvobex.jolimark_inkjct.server.file.FolderManager store = com.zalvobex.jolimark_inkjct.server.file.FolderManager
                .getInstance(app.util.SharedPrefs.getInstance().getStringDefault("user_folder", "0000"));
        String path = null;
        for (int index = 1; path == null; index++) {
            path = store.createTypedPath(type, index);
        }
        return path;
    }

    /** The root of the file store. */
    protected String getCurrentPath() {
        return com.zalvobex.jolimark_inkjct.server.file.FolderManager
                .getInstance(app.util.SharedPrefs.getInstance().getStringDefault("user_folder", "0000")).getRootPath();
    }
    // printer settings --------------------------------------------------------------------------
    /** The Bluetooth feature and the TCP priority a printer presenter works with (set, not read here). */
    protected int functionType, tcpPriority;

    /** The session token the printer's TCP commands carry: the password hash saved for the chosen printer ("" if none). */
    public String getDeviceToken() {
        com.zalvobex.jolimark_inkjct.bean.DevInfo saved = app.util.DeviceDbHelper.getInstance(getContext()).findDevice(getCurrentDevice().getSn());
        return saved == null ? "" : saved.code;
    }

    /** How the app reaches the printer: 0 none, 1 local (LAN), 2 remote (cloud); pref "connect_mode". */
    public void setConnectionMode(int mode) {
        app.util.SharedPrefs.getInstance().putInt("connect_mode", mode);
    }

    public int getConnectionMode() {
        return app.util.SharedPrefs.getInstance().getInt("connect_mode", 0);
    }
    // end printer settings

    // print (choosing a printer, document printing) ---------------------------------------------
    /** Link state of a printer presenter (3 = Bluetooth connecting) and its link kind (3 = Bluetooth); set, not read here. */
    protected int connectState, connectType;
    /** Which cloud request the presenter has running (set by its callers, not read here). */
    protected int requestType;

    /** A printer was chosen: keeps the print mode (1 local over the LAN, 2 remote through the cloud) and tells the view. */
    public void navigateToPage(int page) {
        setConnectionMode(page);
        if (getView() instanceof BaseView) {
            if (page == 2) ((BaseView) getView()).goMainForRemote();
            else ((BaseView) getView()).goMainForLocal();
        }
    }

    /** The printer chosen last (prefs written when it was chosen), or one with empty fields. */
    public com.zalvobex.jolimark_inkjct.bean.SBInfo getCurrentDevice() {
        return new com.zalvobex.jolimark_inkjct.activity.init.setup.DeviceDataModel().loadDeviceInfo();
    }

    /** 1 when a printer has been chosen, else 0. */
    public int getDeviceCount() {
        return android.text.TextUtils.isEmpty(getCurrentDevice().getSn()) ? 0 : 1;
    }

    /** The chosen printer's code (its SN), which the cloud print requests name. */
    public String getPrinterCode() {
        return getCurrentDevice().getSn();
    }

    // end print
    // elable: the e-label presenters' loading state, their 401 path and the user's phone number
    /** 0: the request shows no loading dialog, 2: it shows one. */
    protected int loadState;

    /** The token was refused: the view goes back to the main screen its own way. */
    public void handleUnauthorized(String msg) {
        if (getView() instanceof BaseView) {
            ((BaseView) getView()).goMainForLocal();
        }
    }

    /** The logged-in user's phone number (pref "mobilelog"). */
    public String getPhoneNumber() {
        return app.util.SystemUtils.getTel(getContext());
    }
    // end elable
}
