/*
 * Sends the bind-email and printer-rename requests for a printer, and sends a rename command over
 * TCP built from the device token. It also keeps the printer name and bound email in a BindingImpl
 * model. attachView must run before getPrinterName, saveBindEmail or savePrinterName, because it
 * creates the model they read and write. A reply with status 1 reaches the view as onEmailBound. A
 * TCP reply with status 0 to command 9106 reaches it as onDeviceReset.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

import app.util.JsonCommands;

import java.util.HashMap;

public class BindStatusPresenter extends BasePresenter<BindStatusView, BindingApi> {

    public BindStatusPresenter(Context context) {
        super(context);
    }

    @Override
    public void onResponse(int code, int status, String data) {
        // Any reply with status 1 reaches the view, the rename (code 1) and bindEmail (code 2) alike.
        if (status == 1) {
            // With no view attached, the reply is dropped and nothing else happens.
            if (getView() == null) {
                return;
            }
            getView().onEmailBound();
        }
    }

    @Override
    protected void onTcpData(TcpDataInfo tcpDataInfo) {
        // The base handling runs first, so it still sees the TCP data when no view is attached.
        super.onTcpData(tcpDataInfo);
        if (getView() == null) {
            return;
        }
        // Only a status-0 reply to command 9106 counts; any other command or status is ignored
        // here.
        if (tcpDataInfo.status == 0 && 9106 == tcpDataInfo.cmd) {
            getView().onDeviceReset();
        }
    }

    @Override
    public void attachView(BindStatusView view) {
        super.attachView(view);
        // Each attach replaces the model with a new BindingImpl.
        model = new BindingImpl();
    }

    public String getPrinterName() {
        return model.getName();
    }

    public void bindEmail(String email, String printerCode) {
        HashMap<String, Object> map = new HashMap<>(3);
        map.put("Account", email);
        map.put("PrinterCode", printerCode);
        // Tagged as request 2, the code onResponse receives for this call.
        postRequest("/imc/device/bindEmail", map, 2);
    }

    public void updatePrinterName(String name, String printerCode) {
        HashMap<String, Object> map = new HashMap<>(3);
        map.put("PrinterCode", printerCode);
        map.put("PrinterName", name);
        // Tagged as request 1.
        postRequest("/imc/user/updatePrinterName", map, 1);
    }

    public void saveBindEmail(String email) {
        model.setBindEmail(email);
    }

    public void savePrinterName(String name) {
        model.setName(name);
    }

    public void sendRenameCommand(String code) {
        sendTcpCommand(JsonCommands.buildRenameRequest(getDeviceToken(), code));
    }
}
