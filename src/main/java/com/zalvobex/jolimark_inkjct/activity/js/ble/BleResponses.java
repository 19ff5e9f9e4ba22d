/*
 * Maps numeric result codes to messages and serializes reply beans to JSON with the gson instance
 * held by JsBridge. Codes 0 to 4 cover general call results and 100 to 110 cover Bluetooth
 * outcomes. Any other code gets a generic fallback message.
 */
package com.zalvobex.jolimark_inkjct.activity.js.ble;

import com.zalvobex.jolimark_inkjct.activity.js.bean.DeviceBleCall;
import com.zalvobex.jolimark_inkjct.activity.js.bean.ResultCall;
import com.zalvobex.jolimark_inkjct.activity.js.bean.ScanCall;

public class BleResponses {

    public static String getMessage(int result) {
        // An unlisted code, such as 5 or 99, falls through to the generic message rather than
        // failing.
        switch (result) {
            case 0:
                return "调用成功";
            case 1:
                return "数据格式错误";
            case 2:// 参数错误
                return "参数错误";
            case 3:
                return "接口不存在";
            case 4:
                return "无权限";

            case 100:
                return "蓝牙连接成功";
            case 101:
                return "蓝牙不可用";
            case 102:
                return "没有找到指定设备";
            case 103:
                return "连接失败";
            case 104:
                return "没有找到指定服务";
            case 105:
                return "没有找到指定特征值";
            case 106:
                return "当前连接已断开";
            case 107:
                return "当前特征值不支持此操作";
            case 108:
                return "不支持BLE";
            case 109:
                return "数据发送失败";
            case 110:
                return "数据读取失败";
        }
        return "其他错误";
    }

    /**
     * 蓝牙打开关闭结果
     *
     * @param isOpen true代表已开启，false表示未开启
     */
    public static String toOpenStateJson(int id, int result, boolean isOpen) {
        DeviceBleCall call = new DeviceBleCall(result, getMessage(result));
        call.id = id;
        // 0 已开启，1 未开启
        call.isOpen = isOpen ? 0 : 1;
        return JsBridge.gson.toJson(call);
    }

    public static String toResultJson(int id, int result) {
        // The two-argument constructor is used, so the id is set afterwards. For example, (7, 2)
        // gives id 7, resultCode 2 and the parameter-error message.
        ResultCall call = new ResultCall(result, getMessage(result));
        call.id = id;
        return JsBridge.gson.toJson(call);
    }

    public static String toScanResultJson(int id, int result, String data) {
        // Adds the given text as resultData on a ScanCall.
        ScanCall call = new ScanCall(id, result, getMessage(result));
        call.resultData = data;
        return JsBridge.gson.toJson(call);
    }

}
