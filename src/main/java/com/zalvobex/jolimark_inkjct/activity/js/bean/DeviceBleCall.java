/*
 * Reply for Bluetooth state and connection events. It adds the device id, an inverted open flag,
 * and lists of service and characteristic UUIDs.
 */
package com.zalvobex.jolimark_inkjct.activity.js.bean;

import java.util.List;

public class DeviceBleCall extends ResultCall {
    public String deviceId;// 蓝牙设备id
    public int isOpen;// 蓝牙是否已开启，0已开启，1未开启
    public List<String> deviceServices;// 设备所有服务UUID列表
    public List<String> characteristics;// 当前服务下所有特征值

    public DeviceBleCall(int id, int resultCode, String resultMsg) {
        super(id, resultCode, resultMsg);
    }

    public DeviceBleCall(int resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }
}
