/*
 * Implements the password-check model on the preferences store and device DAO inherited from
 * BaseModelImpl. saveDevice writes the device both to preferences and to a database record. In the
 * shown code the hashed token goes only into that database record, never into preferences.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;
import com.zalvobex.jolimark_inkjct.bean.DevInfo;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import app.util.SystemUtils;

public class ConfigRepoImpl extends BaseModelImpl implements ConfigRepo {

    @Override
    public String hashPassword(String input) {
        // The token that PasswordCheckPresenter.verifyPassword sends and bindDevice later stores
        // comes from here; an empty result makes verifyPassword send nothing.
        return SystemUtils.hashUtf8ToHex(input);
    }

    @Override
    public void saveDevice(Context context, String token, SBInfo device) {
        // Uses the same six preference keys as DeviceDataModel.saveSbInfo, so
        // DeviceDataModel.loadDeviceInfo reads back what is written here.
        prefs.putString("name", device.getName());
        prefs.putString("sn", device.getSn());
        prefs.putString("ip", device.getIp());
        prefs.putString("mac", device.getMac());
        prefs.putInt("isadmin", device.getIsAdmin());
        prefs.putString("bindemail", device.getBindEmail());
        // The database record holds name, serial, IP and the token; MAC, admin flag and bound
        // email are kept only in preferences.
        DevInfo db = new DevInfo(device.getName(), device.getSn(), device.getIp(), token);

        getDevInfoDao(context).saveDevice(db);
    }
    @Override
    public void setConnectionMode(int mode) {
        prefs.putInt("connect_mode", mode);
    }

    @Override
    public String getSavedIp() {
        // Returns whatever IP the last saveDevice or DeviceDataModel.saveSbInfo stored under the
        // shared "ip" key.
        return prefs.getString("ip");
    }
}
