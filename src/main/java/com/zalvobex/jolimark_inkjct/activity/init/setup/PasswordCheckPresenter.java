/*
 * Checks a printer's password over TCP and binds the device once it passes. verifyPassword hashes
 * the password into a token and sends a status request carrying it to the given IP. The reply
 * arrives in onTcpData: status 0 stores connection mode 1 and reports success, and status 2
 * reports failure and closes the connection. bindDevice saves the token kept from the last verify,
 * so it must follow one.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import android.content.Context;
import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;
import app.util.JsonCommands;
import app.util.PrinterMessages;
import app.util.SystemUtils;

public class PasswordCheckPresenter extends BasePresenter<PasswordView, ConfigRepo> {
    /**
     * Holds the hash from the latest verifyPassword and stays null until one runs; bindDevice
     * stores it with the device.
     */
    private String token;

    public PasswordCheckPresenter(Context context) {
        super(context);
    }

    @Override
    public void attachView(PasswordView v) {
        super.attachView(v);
        // The model is created only on attach, so verifyPassword and bindDevice must not run
        // before attachView.
        model = new ConfigRepoImpl();
    }

    @Override
    protected void onTcpData(TcpDataInfo tcpData) {
        if (getView() == null) {
            return;
        }
        getView().dismissLoading();
        if (tcpData.status == 0) {
            model.setConnectionMode(1);
            getView().onVerifyResult(true);
        } else {
            PrinterMessages.showCommandError(getContext(), tcpData.status);
            // Any other nonzero status shows the error but reports no result and leaves the
            // connection open.
            if (tcpData.status == 2) {
                getView().onVerifyResult(false);
                closeTcp();
            }
        }
    }

    @Override
    protected void onTcpConnectFailed() {
        if (getView() == null) {
            return;
        }
        getView().dismissLoading();
        SystemUtils.showToast(getContext(), "\u8fde\u63a5\u5931\u8d25");
    }

    public void verifyPassword(String pwd, String ip) {
        token = model.hashPassword(pwd);
        // An empty hash sends nothing and shows no loading, so the view gets no result.
        if (!TextUtils.isEmpty(token)) {
            getView().showLoading("\u6b63\u5728\u9a8c\u8bc1\u53e3\u4ee4");
            sendStatusRequest(token, ip);
        }
    }

    private void sendStatusRequest(String token, String ip) {
        setTcpHost(ip);
        // The same status request serves as both the handshake data and the command sent.
        setHandshakeData(JsonCommands.buildStatusRequest(token));
        sendTcpCommand(JsonCommands.buildStatusRequest(token));
    }

    public void bindDevice(SBInfo deviceInfo) {
        model.saveDevice(getContext(), token, deviceInfo);
    }

    @Override
    public void detachView() {
        super.detachView();
    }
}
