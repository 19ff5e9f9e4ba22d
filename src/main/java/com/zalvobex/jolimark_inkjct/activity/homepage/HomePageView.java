/*
 * Model contract for storing ad JSON, reading the ad list and keeping a needs-refresh flag.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;
import com.zalvobex.jolimark_inkjct.bean.HomePageInfo;

import java.util.List;

 interface HomePageView extends BaseModel {
    void saveAds(String adsJson);
    void setNeedRefresh(boolean flag);
    boolean isNeedRefresh();
    List<HomePageInfo.ADInfo> getAdList();
}
