/*
 * Declares the device model for the setup screens: a UDP search that reports through
 * DeviceSearchCallback, stopping and detaching that search, and saving, loading and looking up
 * devices in preferences and the database.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;
import com.zalvobex.jolimark_inkjct.bean.DevInfo;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

interface DeviceDataSource extends BaseModel {
    void startSearch(DeviceSearchCallback callback);

    void addDevice(Context mContext, DevInfo devInfo);

    void stopSearch();

    void clearSearchListener(Context context);

    SBInfo loadDeviceInfo();

    DevInfo findDevice(Context mContext, String sn);

    void saveSbInfo(SBInfo info);
}
