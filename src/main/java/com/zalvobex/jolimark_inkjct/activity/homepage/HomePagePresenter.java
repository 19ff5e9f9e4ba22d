/*
 * Issues the home page's server requests, each tagged with a request code, and turns the answers
 * into state the view reads. That state is the ad list and a HomePageInfo whose userApp,
 * userPrinters and centerApp lists are cleared and refilled in place, so adapters built over them
 * stay valid. Codes 0 to 4 end in onLoadFinished with the server result code. Bind (5) and app
 * status (6) answers go to onStatusChanged, onError or showMessage instead. attachView must run
 * first, as it creates the preferences model, loads cached ads and creates the lists.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.HomePageInfo;

import app.util.SystemUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePagePresenter extends BasePresenter<MoreAppView, HomePageView> {
    // 广告列表
    private List<HomePageInfo.ADInfo> adList = new ArrayList<>();

    // 应用列表
    private List<HomePageInfo.AppInfo> searchResultList = new ArrayList<>();
    /**
     * Null until attachView creates it and its three lists.
     */
    private HomePageInfo homePageInfo;

    public HomePagePresenter(Context context) {
        super(context);
    }

    @Override
    public void onFailure(int requestCode, String message) {
        super.onFailure(requestCode, message);
        if (getView() == null) return;
        // Failures of ads (0), the app list (4) and app status (6) reach the view. Other failed
        // requests leave it unchanged.
        if (requestCode == 0 || requestCode == 4) {
            getView().onLoadFinished(-1, requestCode);
        } else if (requestCode == 6) {
            getView().onError(1);
        }
    }

    @Override
    public void onResponse(int requestCode, int resultCode, String response) {
        super.onResponse(requestCode, resultCode, response);
        // Answers that arrive after the view is detached are dropped.
        if (getView() == null) return;
        if (requestCode == 0) {
            if (resultCode == 1) {
                Gson gson = YMApp.gson;
                Type type = new TypeToken<List<HomePageInfo.ADInfo>>() {
                }.getType();

                List<HomePageInfo.ADInfo> data = gson.fromJson(response, type);
                // The raw response is cached only after it has parsed, so the next start can show
                // these ads before the network answers.
                model.saveAds(response);
                adList.clear();
                adList.addAll(data);
            }
        } else if (requestCode == 1) {
            if (resultCode == 1) {
                Gson gson = YMApp.gson;
                Type type = new TypeToken<List<HomePageInfo.AppInfo>>() {
                }.getType();
                List<HomePageInfo.AppInfo> data = gson.fromJson(response, type);
                homePageInfo.userApp.clear();
                homePageInfo.userApp.addAll(data);
            }
        } else if (requestCode == 2) {
            if (resultCode == 1) {
                Gson gson = YMApp.gson;
                Type type = new TypeToken<List<HomePageInfo.PrinterInfo>>() {
                }.getType();
                List<HomePageInfo.PrinterInfo> data = gson.fromJson(response, type);
                homePageInfo.userPrinters.clear();
                homePageInfo.userPrinters.addAll(data);
            }
            // Any printer answer except result 3 chains a reload of the user's apps (request 1),
            // so printers and apps refresh together.
            if (resultCode != 3) {
                loadRelationApps(false);
            }
        } else if (requestCode == 3) {
            if (resultCode == 1) {
                Gson gson = YMApp.gson;
                Type type = new TypeToken<List<HomePageInfo.AppInfo>>() {
                }.getType();
                List<HomePageInfo.AppInfo> data = gson.fromJson(response, type);
                homePageInfo.centerApp.clear();
                homePageInfo.centerApp.addAll(data);
                // With more than three apps, the last one is swapped for a "more" tile with AppId
                // -2, so five apps show as the first four plus "more".
                if (data.size() > 3) {
                    homePageInfo.centerApp.remove(homePageInfo.centerApp.size() - 1);
                    HomePageInfo.AppInfo moreItem = new HomePageInfo.AppInfo();
                    moreItem.AppId = -2;
                    moreItem.AppName = "更多";
                    homePageInfo.centerApp.add(moreItem);
                }
            }
        } else if (requestCode == 4) {
            // Fills the same centerApp list as request 3 but without the "more" tile, so
            // filterApps then searches the full list.
            if (resultCode == 1) {
                Gson gson = YMApp.gson;
                Type type = new TypeToken<List<HomePageInfo.AppInfo>>() {
                }.getType();
                List<HomePageInfo.AppInfo> data = gson.fromJson(response, type);
                homePageInfo.centerApp.clear();
                homePageInfo.centerApp.addAll(data);
            }
        } else if (requestCode == 5) {
            if (resultCode == 1) {
                try {
                    JSONObject data = new JSONObject(response);
                    // optInt yields 0 when PrintType is absent or not a number.
                    int type = data.optInt("PrintType");
                    getView().onStatusChanged(type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            } else if (resultCode != 0) {
                return;
            }
            getView().showMessage(response);
            return;
        } else if (requestCode == 6) {
            if (resultCode == 1) {
                // The response body carries the app's status, which is passed to onError; 1 lets
                // the view open the app.
                getView().onError(SystemUtils.parseIntSafe(response));
                return;
            } else if (resultCode != 0) {
                return;
            }
            getView().showMessage(response);
            return;
        } else {
            return;
        }
        // Only codes 0 to 4 reach here, together with the server's result code, which the view
        // compares against -1.
        getView().onLoadFinished(resultCode, requestCode);
    }

    @Override
    public void attachView(MoreAppView view) {
        super.attachView(view);
        // A new cache model and new lists are created on every attach, so earlier answers are not
        // carried over. The cached ads are the only state restored.
        model = new HomePageCache();
        adList = model.getAdList();

        homePageInfo = new HomePageInfo();
        homePageInfo.userApp = new ArrayList<>();
        homePageInfo.userPrinters = new ArrayList<>();
        homePageInfo.centerApp = new ArrayList<>();
    }

    public void bindPrinter(String printerCode) {
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("PrinterCode", printerCode);
        // The answer arrives as request 5.
        postRequest("/imc/printer/BindPrinter", param, 5);
    }

    /**
     * 加载打印机广告
     *
     * @param showLoading 是否显示刷新
     */
    public void loadAds(boolean showLoading) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("position", 1);
        postRequest("/imc/printer/GetAd", params, 0, showLoading);
    }

    public List<HomePageInfo.ADInfo> getAdList() {
        return adList;
    }

    /**
     * 加载应用列表
     */
    public void loadApps(boolean showLoading) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("type", 1);
        // Same endpoint as loadHomeApps, but code 4 keeps the full list and reports its failures
        // to the view.
        postRequest("/imc/printer/GetApp", params, 4, showLoading);
    }

    /** The center apps of the home page (request 3: with a "more" tile after three). */
    public void loadHomeApps(boolean showLoading) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("type", 1);
        postRequest("/imc/printer/GetApp", params, 3, showLoading);
    }

    /**
     * 加载应用对应的状态
     */
    public void loadAppStatus(int appId) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("appId", appId);
        // Failure of this request reaches the view as onError(1) through onFailure.
        postRequest("/imc/printer/GetAppStatus", params, 6, true);
    }

    public HomePageInfo getHomePageInfo() {
        return homePageInfo;
    }

    public void loadRelationApps(boolean showLoading) {
        // Without a token no request is sent, so no onLoadFinished for code 1 follows.
        if (TextUtils.isEmpty(getToken())) {
            return;
        }
        postRequest("/imc/printer/GetPrintRelationApp", 1, showLoading);
    }

    public List<HomePageInfo.AppInfo> getSearchResults() {
        return searchResultList;
    }

    public void loadUserPrinters(boolean showLoading) {
        if (TextUtils.isEmpty(getToken())) {
            return;
        }
        postRequest("/imc/printer/GetUserPrinters", 2, showLoading);
    }

    /**
     * 与View层解绑
     */
    @Override
    public void detachView() {
        super.detachView();
    }

    public boolean isNeedRefresh() {
        return model.isNeedRefresh();
    }

    /**
     * Matches AppName by case-sensitive substring. Each call replaces the previous results, and an
     * empty query or an empty centerApp leaves them empty.
     */
    public void filterApps(String query) {
        searchResultList.clear();
        if (TextUtils.isEmpty(query)) return;
        if (homePageInfo.centerApp.isEmpty()) {
            return;
        }
        for (HomePageInfo.AppInfo app : homePageInfo.centerApp) {
            if (app.AppName.contains(query)) {
                searchResultList.add(app);
            }
        }
    }

    public void setNeedRefresh(boolean b) {
        model.setNeedRefresh(b);
    }
}
