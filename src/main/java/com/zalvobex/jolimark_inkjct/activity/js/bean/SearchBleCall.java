/*
 * Reply for each scan event. BleJsBridge sets progressState to 2 when the scan starts, to 1 for
 * each found device along with its address, name and type, and to 0 when the scan stops.
 */
package com.zalvobex.jolimark_inkjct.activity.js.bean;

/**
 * 扫描蓝牙回调
 */
public class SearchBleCall extends ResultCall {

    public String deviceId;// 蓝牙设备id
    public String deviceName;// 设备名称
    public int deviceType;// 设备的类型 BluetoothDevice.DEVICE_TYPE_CLASSIC等
    public int progressState; //  扫描蓝牙的状态，1 进行中，2 已开始，无数据，0 结束

    public SearchBleCall(int id, int resultCode, String resultMsg) {
        super(id, resultCode, resultMsg);
    }

    public SearchBleCall(int resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }
}
