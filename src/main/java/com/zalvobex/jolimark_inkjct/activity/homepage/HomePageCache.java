/*
 * Keeps the home page's ad list and a refresh flag in the inherited preferences store. Ads are
 * stored as the raw JSON text of the server answer and are parsed into ADInfo objects with the
 * shared Gson instance only when read back. The refresh flag reads as false until it has been
 * written.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;
import com.zalvobex.jolimark_inkjct.bean.HomePageInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * This class only persists data in preferences. saveAds stores the raw ad JSON, and
 * setNeedRefresh/isNeedRefresh write and read the refresh flag.
 */
public class HomePageCache extends BaseModelImpl implements HomePageView {
    private String needRefreshKey = "need_refresh";

    @Override
    public void saveAds(String adsJson) {
        preferences.putString("ads", adsJson);
    }

    @Override
    public void setNeedRefresh(boolean flag) {
        preferences.putBoolean(needRefreshKey, flag);
    }

    @Override
    public List<HomePageInfo.ADInfo> getAdList() {
        String result = preferences.getString("ads");
        // A null or empty stored value gives a new empty list, so callers can call size() and
        // iterate without a null check.
        if (TextUtils.isEmpty(result)) {
            return new ArrayList<>();
        }
        Gson gson = YMApp.gson;
        Type type = new TypeToken<List<HomePageInfo.ADInfo>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    @Override
    public boolean isNeedRefresh() {
        return preferences.getBoolean(needRefreshKey, false);
    }
}
