/*
 * Sends the app query (request id 1) and the bind (request id 2) for a printer code, and relays
 * every response to the attached AppBindView. A successful query also refills the apps list in
 * place, and the grid adapter reads that list directly.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.relation.bind;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.HomePageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 应用绑定接口
 *        绑定：/imc/printer/BindPrintApp  参数：PrinterCode；AppId（可空）
 *        查询：/imc/printer/GetPrintApp   参数：PrinterCode
 */
public class AppBindPresenter extends BasePresenter<AppBindView,Object> {
    public AppBindPresenter(Context context) {
        super(context);
    }

    private List<HomePageInfo.AppInfo> apps = new ArrayList<>();

    @Override
    public void onResponse(int reqId, int status, String message) {
        super.onResponse(reqId, status, message);

        // Once the view is detached, the response is dropped, and the list is not updated.
        if(getView()==null) return;
        if(reqId==1 && status==1){
            apps.clear();
            // On success, message holds the JSON array of apps. Clear plus addAll keeps the same
            // list object that the adapter holds.
            apps.addAll(YMApp.gson.fromJson(message,new TypeToken<List<HomePageInfo.AppInfo>>(){}.getType()));
        }
        // Arguments go in as status then request id, so the request id arrives as the view's type
        // parameter.
        getView().onBindResult(status,reqId,message);
    }

    @Override
    public void attachView(AppBindView view) {
        super.attachView(view);
        // A new model is created on every attach.
        model = new AppBindModel();
    }

    public void bindApp(String sn, String appIds) {
        HashMap<String, Object> map = new HashMap<>(3);
        map.put("PrinterCode", sn);
        // A null id string is sent as an empty string.
        map.put("AppId", appIds ==null?"": appIds);
        postRequest("/imc/printer/BindPrintApp",map,2);
    }

    public List<HomePageInfo.AppInfo> getApps(){
        return apps;
    }

    public void loadApps(String sn) {
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("PrinterCode", sn);
        postRequest("/imc/printer/GetPrintApp",map,1);
    }

    @Override
    public void detachView() {
        super.detachView();
    }
}
