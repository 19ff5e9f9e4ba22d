/*
 * Loads the devices bound to a printer and unbinds one of them, keeping the loaded entries in a
 * list the view reads through getDevices. Request 1 (load) replaces the list when its reply has
 * status 1. Request 2 (unbind) leaves the list unchanged, so removeDevice must be called
 * separately to drop the entry. Every reply and every failure reaches the view's onBindResult with
 * its request code.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.WXUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceListPresenter extends BasePresenter<DeviceBindView, Object> {

    /**
     * The same list object lives as long as the presenter and is cleared and refilled, never
     * replaced. A caller holding the getDevices reference therefore sees each new load.
     */
    private List<WXUserInfo.DevicesBean> devices=new ArrayList<>();

    @Override
    public void detachView() {
        super.detachView();
    }

    public DeviceListPresenter(Context context) {
        super(context);
    }


    @Override
    public void onFailure( int code, String msg) {
        // A failure that arrives with no view attached is dropped.
        if (getView() == null) {
            return;
        }
        // -1 as the result lets the view tell a failed request apart from a reply's status.
        getView().onBindResult(code, -1);
    }

    @Override
    public void onResponse(int code, int status, String data) {
        if (getView() == null) {
            return;
        }
        // Only a successful load reply is parsed; an unbind reply or a failed status leaves the
        // list as it was.
        if (code == 1 && status == 1) {
            WXUserInfo userInfo = YMApp.gson.fromJson(data, WXUserInfo.class);
            // If Gson returns null, for example for empty data, the previous list is kept.
            if (userInfo != null) {
                devices.clear();
                devices.addAll(userInfo.getDevices());
            }
        }
        // The view is told about every reply, including non-1 statuses and unbind replies.
        getView().onBindResult(code, status);
    }

    @Override
    public void attachView(DeviceBindView view) {
        super.attachView(view);
        model = new DeviceBindImpl();
    }

    public void loadBoundDevices(String printerCode) {
        //获取设备绑定列表
        HashMap<String, Object> map = new HashMap<>(3);
        // Asks for the first page of 200 entries only; no further pages are requested.
        map.put("PageSize", 200);
        map.put("PageIndex", 1);
        map.put("PrinterCode", printerCode);
        postRequest("/imc/user/getHwkBindList", map, 1, false);
    }

    public List<WXUserInfo.DevicesBean> getDevices() {
        return devices;
    }

    public void unbindDevice(int index, String printerCode) {
        //解除绑定设备
        WXUserInfo.DevicesBean deviceInfo = devices.get(index);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("OpenId", deviceInfo.getOpenId());
        map.put("PrinterCode", printerCode);
        // The entry is unbound by its OpenId; the local list is not changed here.
        postRequest("/imc/user/homeWorkUnBind", map, 2, true);
    }

    public void removeDevice(int index) {
        // Removes the entry locally only; no request is sent.
        devices.remove(index);
    }
}
