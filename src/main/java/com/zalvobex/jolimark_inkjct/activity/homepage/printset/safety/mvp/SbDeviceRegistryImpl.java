/*
 * Stores a found device by copying its name, serial number and IP into a new DevInfo, together
 * with the given code. The DevInfo goes to the DAO's saveDevice; nothing else is read from the
 * SBInfo.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;
import com.zalvobex.jolimark_inkjct.bean.DevInfo;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

public class SbDeviceRegistryImpl extends BaseModelImpl implements SbDeviceRegistry {
    @Override
    public void register(Context context, String code, SBInfo device) {
        String name = device.getName();
        String sn = device.getSn();
        String ip = device.getIp();
        getDevInfoDao(context).saveDevice(new DevInfo(name, sn, ip, code));
    }
}
