package com.zalvobex.jolimark_inkjct.base.mvp;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.YMApp;

import app.util.DeviceDbHelper;
import app.util.SharedPrefs;

/**
 * Base of the models: the key/value store and the printer database.
 */
public class BaseModelImpl implements BaseModel {
    protected SharedPrefs prefs = SharedPrefs.getInstance();
    protected SharedPrefs preferences = prefs;

    public DeviceDbHelper getDevInfoDao(Context context) {
        return DeviceDbHelper.getInstance(context);
    }

    public Context getContext() {
        return YMApp.getContext();
    }

    // printer settings
    /** The SN of the cloud printer last used (MyConstants.M_SN), empty when none. */
    public String getLastSn() {
        return prefs.getStringDefault(com.zalvobex.jolimark_inkjct.bean.MyConstants.M_SN, "");
    }

    // web pages
    /** The logged-in user's id as stored at login (pref "userid"), "0" when logged out. */
    public String getUserId() {
        return prefs.getStringDefault("userid", "0");
    }

    public String getAccessToken() {
        return prefs.getString(com.zalvobex.jolimark_inkjct.bean.MyConstants.ACCESSTOKEN);
    }

    public String getMobile() {
        return prefs.getString(com.zalvobex.jolimark_inkjct.bean.MyConstants.MOBILELOG);
    }
}
