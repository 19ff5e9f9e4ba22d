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
}
